/*
 * YAML bean for one task's source: sourceType selects the factory, sourceSqlFile and sqlParameter
 * feed the SQL, and sourceParameter holds reader settings such as path. sqlParameter starts as an
 * empty map, sourceParameter as null, and both flags as false.
 */
package com.weldevia.etl.domain.jobConfig

import scala.beans.BeanProperty
import scala.collection.JavaConverters._
import scala.collection.mutable

class SourceConfig {
  @BeanProperty var sourceType: String = _
  @BeanProperty var sourceSqlFile: String = _
  @BeanProperty var sqlParameter: java.util.Map[String, String] = new java.util.HashMap[String, String]()
  @BeanProperty var sourceParameter: java.util.Map[String, String] = _
  @BeanProperty var addFields: Boolean = false
  @BeanProperty var isShow: Boolean = false

  def sqlParameterAsScala: mutable.Map[String, String] = sqlParameter.asScala
  def sourceParameterAsScala: mutable.Map[String, String] = sourceParameter.asScala
}
