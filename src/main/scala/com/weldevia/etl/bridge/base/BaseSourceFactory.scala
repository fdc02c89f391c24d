/*
 * Declares a factory that names its source type and builds a BaseSource from the job name, Spark
 * session, source configuration, task name and job date.
 */
package com.weldevia.etl.bridge.base

import com.weldevia.etl.bridge.base.connector.source.BaseSource
import com.weldevia.etl.domain.jobConfig._
import org.apache.spark.sql.SparkSession

trait BaseSourceFactory extends BaseFactory { // 父接口
  def sourceType(): String
  def createSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName: String, jobDate: String): BaseSource
}
