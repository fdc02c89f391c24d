/*
 * Writes the source's DataFrames into the Hive table named by the tableName sink parameter, using
 * the save mode that acquireSaveMode derives from writeMode.
 */
package com.weldevia.etl.bridge.connector.sink

import com.weldevia.etl.bridge.base.connector.sink.BaseSink
import com.weldevia.etl.domain.jobConfig.SinkConfig
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Writes every DataFrame to sinkParameter tableName with the save mode of writeMode.
 */
class HiveSink(spark: SparkSession, SinkConfig: SinkConfig) extends BaseSink(spark, SinkConfig) {

  override def sink2Target(currentDataFrame_List: Array[DataFrame]): Unit = {
    val tableName = sinkParameter("tableName")
    val saveMode = acquireSaveMode(sinkParameter("writeMode"))
    currentDataFrame_List.foreach(currentDataFrame => {
      println(s"write $tableName with $saveMode")
      // Every frame goes to the same table in turn, so under overwrite only the last frame's rows
      // remain.
      currentDataFrame.write.mode(saveMode).saveAsTable(tableName)
    })
  }
}
