package com.weldevia.etl.bridge.connector.source

import com.weldevia.etl.bridge.base.connector.source.BaseSource
import com.weldevia.etl.domain.jobConfig.SourceConfig
import org.apache.spark.sql.{DataFrameReader, SparkSession}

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

  // a CSV reader with every sourceParameter entry that is not a location key as an option
  def csvReader: DataFrameReader = sparkSession.read.options(sourceParameter -- locationKeys)

  override def createDataFrame(): Unit = {
    currentDataFrame_Array = Array(csvReader.csv(sourceParameter("path")))
  }
}
