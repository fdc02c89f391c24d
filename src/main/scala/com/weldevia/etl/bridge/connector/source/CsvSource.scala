package com.weldevia.etl.bridge.connector.source

import com.weldevia.etl.bridge.base.connector.source.BaseSource
import com.weldevia.etl.domain.jobConfig.SourceConfig
import org.apache.spark.sql.SparkSession

/**
 * Reads the CSV file at sourceParameter path; the other sourceParameter entries are CSV reader
 * options such as header.
 */
class CsvSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName: String, jobDate: String)
  extends BaseSource(JobName, spark, SourceConfig, taskName, jobDate) {

  // the sourceParameter keys that locate the file rather than set reader options
  def locationKeys: Seq[String] = Seq("path")

  override def verifyData(): Unit = {
    for (key <- locationKeys if !sourceParameter.contains(key))
      throw new IllegalArgumentException(s"${sourceConfig.sourceType} source needs sourceParameter $key")
  }

  override def createDataFrame(): Unit = {
    currentDataFrame_Array = Array(sparkSession.read.options(sourceParameter -- locationKeys).csv(sourceParameter("path")))
  }
}
