/*
 * Supplies EmailSink for sinkType EMAIL: EtlBridge compares each task's sinkType with sinkType()
 * and calls createSink once for each matching task.
 */
package com.weldevia.etl.bridge.connector.sink

import com.weldevia.etl.bridge.base.BaseSinkFactory
import com.weldevia.etl.bridge.base.connector.sink.BaseSink
import com.weldevia.etl.domain.jobConfig.SinkConfig
import org.apache.spark.sql.SparkSession

class EmailSinkFactory extends BaseSinkFactory {
  override def sinkType(): String = "EMAIL"

  override def createSink(spark: SparkSession, SinkConfig: SinkConfig): BaseSink = new EmailSink(spark, SinkConfig)
}
