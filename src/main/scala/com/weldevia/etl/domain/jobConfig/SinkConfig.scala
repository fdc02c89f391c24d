/*
 * YAML bean for one task's sink: sinkType selects the sink factory, sinkParameter holds that
 * sink's settings, and mailInfoConfigArray holds the modules EmailSink sends.
 */
package com.weldevia.etl.domain.jobConfig

import com.weldevia.etl.domain.mailConfig.mailInfoConfig

import scala.beans.BeanProperty
import scala.collection.JavaConverters._
import scala.collection.mutable

class SinkConfig {
  @BeanProperty var sinkType: String = _
  @BeanProperty var sinkParameter: java.util.Map[String, String] = _
  @BeanProperty var mailInfoConfigArray: Array[mailInfoConfig] = _

  def sinkParameterAsScala: mutable.Map[String, String] = sinkParameter.asScala
}
