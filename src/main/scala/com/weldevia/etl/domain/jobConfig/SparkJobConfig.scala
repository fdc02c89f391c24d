/*
 * YAML bean for the job file: the job name, Spark settings that start as an empty map, and the
 * tasks that EtlBridge runs in array order.
 */
package com.weldevia.etl.domain.jobConfig

import scala.beans.BeanProperty
import scala.collection.JavaConverters._
import scala.collection.mutable

class SparkJobConfig {
  @BeanProperty var jobName: String = _
  @BeanProperty var sparkEnvConfig: java.util.Map[String, String] = new java.util.HashMap[String, String]()
  @BeanProperty var taskConfigArray: Array[TaskConfig] = _

  def sparkEnvConfigAsScala: mutable.Map[String, String] = sparkEnvConfig.asScala
}
