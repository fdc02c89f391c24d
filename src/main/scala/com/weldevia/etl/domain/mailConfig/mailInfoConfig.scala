/*
 * YAML bean for one email module: a title, messageInfo lines and tableInfo tables, with both maps
 * defaulting to insertion-ordered LinkedHashMaps. dfAsTableConfig turns queried frames into titled
 * tables.
 */
package com.weldevia.etl.domain.mailConfig

import org.apache.spark.sql.DataFrame

import scala.beans.BeanProperty
import scala.collection.JavaConverters._
import scala.collection.mutable

class mailInfoConfig {
  @BeanProperty var moduleTitle: String = _
  @BeanProperty var messageInfo: java.util.Map[String, String] = new java.util.LinkedHashMap[String, String]()
  @BeanProperty var tableInfo: java.util.Map[String, String] = new java.util.LinkedHashMap[String, String]()

  def messageInfoAsScala: mutable.Map[String, String] = messageInfo.asScala
  def tableInfoAsScala: mutable.Map[String, String] = tableInfo.asScala

  // Collects each query's frame to the driver: its column names and its rows joined by commas.
  def dfAsTableConfig(dfMap: mutable.Map[String, DataFrame]): Array[tableConfig] = {
    dfMap.map { case (title, df) =>
      val table = new tableConfig()
      table.tableTitle = title
      table.colNames = df.columns
      // For example, a frame with rows (pen, 3) and (ink, 5) gives "pen,3" and "ink,5"; every row
      // is pulled to the driver.
      table.rows = df.collect().map(_.mkString(","))
      table
    }.toArray
  }
}
