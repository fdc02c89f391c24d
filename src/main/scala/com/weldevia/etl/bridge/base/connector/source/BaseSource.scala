/*
 * Runs a source through a fixed pipeline: runSql resolves the SQL parameters and loads the
 * templated SQL file, has the subclass verify and build DataFrames, optionally stamps job metadata
 * columns on them, then optionally previews them. Subclasses supply verifyData and
 * createDataFrame, and createDataFrame must fill currentDataFrame_Array, because addReferenceField
 * and showData both read it. PreCheckAndHandle rewrites the mutable sqlParameter and
 * sourceSqlFile_Array before the subclass steps run.
 */
package com.weldevia.etl.bridge.base.connector.source

import java.text.SimpleDateFormat
import java.util.Date
import com.weldevia.etl.bridge.client.TemplateClient
import com.weldevia.etl.bridge.base.connector.source.constant.SourceConstant
import com.weldevia.etl.bridge.base.connector.source.constant.SourceConstant.MonitorShowNumRows
import com.weldevia.etl.domain.jobConfig.SourceConfig
import com.weldevia.etl.utils.FileUtil
import org.apache.spark.sql.{DataFrame, SparkSession, functions}

import scala.collection.mutable

abstract class BaseSource(JobName: String, spark: SparkSession, SourceConfig: SourceConfig, taskName : String, jobDate: String ) {
  val sparkSession = spark
  val sourceConfig = SourceConfig
  var sqlParameter = SourceConfig.sqlParameterAsScala
  val sourceParameter = SourceConfig.sourceParameterAsScala
  var sourceSqlFile_Array: Array[String] = _
  var currentDataFrame_Array: Array[DataFrame] = _

  // Add reference fields: job name, task name, ETL date and time
  def addReferenceField(): Unit = {
    if(sourceConfig.addFields){
        currentDataFrame_Array = currentDataFrame_Array.map( currentDataFrame => {
        currentDataFrame
          .withColumn(SourceConstant.JOB_NAME,functions.lit(JobName))
          .withColumn(SourceConstant.TASK_NAME,functions.lit(taskName))
          .withColumn(SourceConstant.ETL_DATE,functions.lit(jobDate))
          .withColumn(SourceConstant.ETL_TIME,functions.lit(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
      })
    }
  }

  /**
   * Order matters: parameters are resolved before the subclass builds DataFrames, and reference
   * columns are added before the preview so they appear in it.
   */
  def runSql():Unit={
    PreCheckAndHandle()
    verifyData()
    createDataFrame()
    addReferenceField()
    showData()
  }

  def createDataFrame():Unit

  def showData():Unit={
    println("showData")
    // Read only when isShow is true; then it throws if monitor.show.numRows is unset or not an integer.
    lazy val numRows = spark.conf.get(MonitorShowNumRows).toInt
    currentDataFrame_Array
      .withFilter(_ => sourceConfig.isShow)
      .foreach(currentDataFrame =>
        println(currentDataFrame.show(numRows,false))
      )
  }

  def PreCheckAndHandle():Unit={
    println("PreCheckAndHandle")
    var resParameter :mutable.Map[String,String]  = mutable.Map[String,String]()
    // parameters whose name contains "sql" are resolved by running the query and joining its first row
    for ((parameterName, value) <- sqlParameter) {
      if (parameterName.contains("sql")) {
        // For example, "sql max_dt" -> "select max(dt) from t" is stored under "max_dt" as the
        // first row's columns concatenated, and an empty result stores "".
        resParameter += (parameterName.replace("sql ", "") -> sparkSession.sql(value).take(1).map(row => row.mkString("")).mkString(""))
      }else{
        resParameter += (parameterName -> value)
      }
    }
    sqlParameter = resParameter
    // SFTP and CSV sources load no SQL file, so sourceSqlFile_Array stays unset for them.
    if (sourceConfig.sourceType != "SFTP" && sourceConfig.sourceType != "CSV"){
      val sqlFile = FileUtil.readlocalFileAsString(sourceConfig.sourceSqlFile)
      sourceSqlFile_Array = new TemplateClient().checkFormat(sqlFile,sparkSession,sqlParameter)
    }

  }

  def checkSql():Unit={

  }

  def verifyData():Unit
}
