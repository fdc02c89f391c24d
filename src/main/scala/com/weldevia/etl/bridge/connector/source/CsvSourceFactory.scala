/*
 * Supplies CsvSource for sourceType CSV, passing on unchanged the job name, session, source
 * config, task name and job date that EtlBridge gives createSource.
 */
package com.weldevia.etl.bridge.connector.source

import com.weldevia.etl.bridge.base.BaseSourceFactory
import com.weldevia.etl.bridge.base.connector.source.BaseSource
import com.weldevia.etl.domain.jobConfig.SourceConfig
import org.apache.spark.sql.SparkSession

class CsvSourceFactory extends BaseSourceFactory {
  override def sourceType(): String = "CSV"

  override def createSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName: String, jobDate: String): BaseSource =
    new CsvSource(JobName, spark, SourceConfig, taskName, jobDate)
}
