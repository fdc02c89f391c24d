package com.weldevia.etl.bridge.connector.source

import com.jcraft.jsch.{ChannelSftp, JSch}
import com.weldevia.etl.domain.jobConfig.SourceConfig
import org.apache.spark.sql.SparkSession

import scala.io.Source

/**
 * Fetches the CSV file at sourceParameter path from the SFTP server at host and port, and reads
 * its lines on the driver, so no executor needs the file.
 */
class SftpSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName: String, jobDate: String)
  extends CsvSource(JobName, spark, SourceConfig, taskName, jobDate) {

  override def locationKeys: Seq[String] = Seq("host", "port", "username", "password", "path")

  override def createDataFrame(): Unit = {
    val session = new JSch().getSession(sourceParameter("username"), sourceParameter("host"), sourceParameter("port").toInt)
    session.setPassword(sourceParameter("password"))
    session.setConfig("StrictHostKeyChecking", "no")
    session.connect()
    val lines = try {
      val channel = session.openChannel("sftp").asInstanceOf[ChannelSftp]
      channel.connect()
      println(s"fetch ${sourceParameter("path")} from ${sourceParameter("host")}")
      Source.fromInputStream(channel.get(sourceParameter("path")), "UTF-8").getLines().toList
    } finally session.disconnect()
    import sparkSession.implicits._
    currentDataFrame_Array = Array(csvReader.csv(lines.toDS()))
  }
}
