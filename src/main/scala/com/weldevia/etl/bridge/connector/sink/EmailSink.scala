package com.weldevia.etl.bridge.connector.sink

import com.weldevia.etl.bridge.base.connector.sink.BaseSink
import com.weldevia.etl.bridge.client.emailClient
import com.weldevia.etl.domain.jobConfig.SinkConfig
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * Sends the mailInfoConfigArray modules as one HTML mail. Their queries run in the job's session,
 * so they read the tables and temporary views that the task's source made.
 */
class EmailSink(spark: SparkSession, SinkConfig: SinkConfig) extends BaseSink(spark, SinkConfig) {

  override def sink2Target(currentDataFrame_List: Array[DataFrame]): Unit = {
    val client = new emailClient(sinkParameter("sendList").split(",").map(_.trim), sinkParameter("mailHost"),
      sinkParameter("mailPort").toInt, sinkParameter("mailUser"), sinkParameter("mailPassword"), sinkParameter("subject"), sparkSession)
    println(s"send ${sinkParameter("subject")} to ${sinkParameter("sendList")}")
    sinkParameter.get("attachments") match {
      case Some(filePaths) => client.sendEmailWithAttachments(sinkConfig.mailInfoConfigArray, filePaths.split(",").map(_.trim))
      case None => client.sendEmailWithoutAttachment(sinkConfig.mailInfoConfigArray)
    }
  }
}
