/*
 * Runs each non-blank statement of the task's SQL file in the job's Spark session, keeping one
 * DataFrame per statement in file order.
 */
package com.weldevia.etl.bridge.connector.source

import com.weldevia.etl.bridge.base.connector.source.BaseSource
import com.weldevia.etl.domain.jobConfig.SourceConfig
import org.apache.spark.sql.SparkSession

/**
 * Runs every statement of the task's SQL file; each gives one DataFrame.
 */
class HiveSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName: String, jobDate: String)
  extends BaseSource(JobName, spark, SourceConfig, taskName, jobDate) {

  override def verifyData(): Unit = {
    if (!sourceSqlFile_Array.exists(_.trim.nonEmpty))
      throw new IllegalArgumentException(s"no SQL statement in ${sourceConfig.sourceSqlFile}")
  }

  override def createDataFrame(): Unit = {
    // Blank entries are skipped by the same trim test that verifyData uses, so a file that passes
    // verification yields at least one frame.
    currentDataFrame_Array = sourceSqlFile_Array.filter(_.trim.nonEmpty).map(sql => sparkSession.sql(sql))
  }
}
