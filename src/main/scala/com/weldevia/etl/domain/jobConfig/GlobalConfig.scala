/*
 * YAML bean for the global file: sparkEnvConfig holds Spark settings and starts as an empty map,
 * while fieldConfig holds named values that the tests use to fill {key} placeholders and has no
 * default.
 */
package com.weldevia.etl.domain.jobConfig

import scala.beans.BeanProperty
import scala.collection.JavaConverters._
import scala.collection.mutable

class GlobalConfig {
  @BeanProperty var sparkEnvConfig: java.util.Map[String, String] = new java.util.HashMap[String, String]()
  @BeanProperty var fieldConfig: java.util.Map[String, String] = _

  def sparkEnvConfigAsScala: mutable.Map[String, String] = sparkEnvConfig.asScala
  def fieldConfigAsScala: mutable.Map[String, String] = fieldConfig.asScala
}
