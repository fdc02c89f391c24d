/*
 * Declares a factory that names its sink type and builds a BaseSink from a Spark session and sink
 * configuration.
 */
package com.weldevia.etl.bridge.base

import com.weldevia.etl.bridge.base.connector.sink.BaseSink
import com.weldevia.etl.domain.jobConfig._
import org.apache.spark.sql.SparkSession

trait BaseSinkFactory extends BaseFactory{
  def sinkType(): String
  def createSink(spark: SparkSession, SinkConfig: SinkConfig): BaseSink
}
