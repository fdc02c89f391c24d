/*
 * Base for sinks: it keeps the session and sink configuration, leaves writing the DataFrames to
 * subclasses, and maps write-mode strings to Spark SaveModes.
 */
package com.weldevia.etl.bridge.base.connector.sink

import com.weldevia.etl.domain.jobConfig.SinkConfig
import org.apache.spark.sql.{DataFrame, SaveMode, SparkSession}

abstract class BaseSink (spark: SparkSession, SinkConfig: SinkConfig) {
  val sparkSession: SparkSession = spark

  val sinkConfig: SinkConfig = SinkConfig
  val sinkParameter = sinkConfig.sinkParameterAsScala

  def sink2Target(currentDataFrame_List: Array[DataFrame]): Unit

  /**
   * Matching is case-sensitive, so "Append" throws, while "default" maps to ErrorIfExists like
   * "error".
   */
  def acquireSaveMode(writeMode: String): SaveMode = {
    writeMode match {
      case "overwrite" => SaveMode.Overwrite
      case "append" => SaveMode.Append
      case "ignore" => SaveMode.Ignore
      case "error" | "errorifexists" | "default" => SaveMode.ErrorIfExists
      case _ => throw new IllegalArgumentException(s"Unknown save mode: $writeMode. Accepted save modes are 'overwrite', 'append', 'ignore', 'error', 'errorifexists'.")
    }
  }

}
