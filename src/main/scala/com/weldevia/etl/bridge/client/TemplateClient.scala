/*
 * Substitutes parameter values into a SQL script by literal text replacement and splits the result
 * on semicolons into statements, rejecting any script that still contains the invalid marker in
 * any letter case.
 */
package com.weldevia.etl.bridge.client

import org.apache.spark.sql.SparkSession

class TemplateClient {

  final val sql_delimiter=";"
  final val sql_lineBreak="\n"
  final val sql_invalidValue="$invalid"

  def checkFormat(sql:String,
                  spark:SparkSession,
                  sqlParameter: scala.collection.mutable.Map[String, String]):Array[String]={

    var sql_handle = sql.trim
    sqlParameter.foreach(parameterInfo => {
      val parameterName = parameterInfo._1
      val value = parameterInfo._2
      // Names are replaced in the map's iteration order.
      sql_handle = sql_handle.replace(parameterName,value)
    }
    )
    if (sql_handle.toLowerCase.contains(sql_invalidValue)) {
      throw new Exception("sql文件有未替换变量")
    } else {
      sql_handle.split(sql_delimiter)
    }

  }
}
