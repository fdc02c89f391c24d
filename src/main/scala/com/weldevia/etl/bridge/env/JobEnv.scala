/*
 * Builds a job's runtime. init reads the job YAML, initialises the given GlobalEnv and takes its
 * config, then fills placeholders in each task's settings, first from the JSON parameter string
 * and then from the global field config. Spark settings are merged global first and job second,
 * then a Hive-enabled session named after the job is obtained, so spark and both configs are
 * usable only after init.
 */
package com.weldevia.etl.bridge.env

import com.weldevia.etl.domain.jobConfig.{GlobalConfig, SparkJobConfig, TaskConfig}
import com.weldevia.etl.utils.{FileUtil, JsonUtil}
import org.apache.spark.sql.SparkSession

class JobEnv(globalEnv: GlobalEnv, jobYamlFilePath: String, yamlSqlParameter: String, jobDate: String) extends Env {
    val job_date: String = jobDate
    override var spark: SparkSession = _
    override var globalConf: GlobalConfig = _
    override var sparkJobConf: SparkJobConfig = _

    import scala.collection.mutable

    override def init(): Unit = {
        this.sparkJobConf = FileUtil.readLocalYaml(jobYamlFilePath, classOf[SparkJobConfig])
        this.globalEnv.init()
        this.globalConf = globalEnv.globalConf
        if(this.sparkJobConf.taskConfigArray != null) {
            // An empty string means no JSON parameters. This pass runs before the global one, so a
            // placeholder the JSON fills is no longer there for the field config.
            if (!yamlSqlParameter.equals("")) {
                updateTaskConfFromStr(this.sparkJobConf.taskConfigArray, yamlSqlParameter)
            }
            if (this.globalConf.fieldConfig != null) {
                updateTaskConfFromGlobalConf(this.sparkJobConf.taskConfigArray, this.globalConf.fieldConfigAsScala)
            }
        }
        sparkConf.setAll(globalConf.sparkEnvConfigAsScala)
        // Set after the global settings, so the job's value wins when both define the same key.
        sparkConf.setAll(sparkJobConf.sparkEnvConfigAsScala)
        spark = SparkSession
          .builder()
          .config(sparkConf)
          .appName(sparkJobConf.jobName)
          .enableHiveSupport()
          .getOrCreate()
    }

    /**
     * A null source or sink parameter map, or a null sourceSqlFile, is skipped for that task.
     */
    def updateTaskConfFromGlobalConf(tasks: Array[TaskConfig], configMap: mutable.Map[String, String]): Unit = {
        tasks.foreach { taskConfig =>
            //replace tasks.sourceConfig.sourceParameter
            val sourceParameterMap = taskConfig.sourceConfig.sourceParameter
            if (sourceParameterMap != null) {
                templateMapValueReplace(configMap, taskConfig.sourceConfig.sourceParameterAsScala)
            }
            //replace tasks.sourceConfig.sourceSqlFile
            if (taskConfig.sourceConfig.sourceSqlFile != null) {
                taskConfig.sourceConfig.sourceSqlFile = templateStrReplace(taskConfig.sourceConfig.sourceSqlFile, configMap)
            }
            //replace tasks.sinkConfig.sinkParameter
            val sinkParameterMap = taskConfig.sinkConfig.sinkParameter
            if (sinkParameterMap != null) {
                templateMapValueReplace(configMap, taskConfig.sinkConfig.sinkParameterAsScala)
            }
        }
    }

    /**
     * Parses the JSON into a map. For sqlParameter, only keys it already holds are overwritten and
     * none are added, while source and sink parameter values get {key} substitution. Example: with
     * input keys dt and x and a sqlParameter holding dt, only dt changes.
     */
    def updateTaskConfFromStr(tasks: Array[TaskConfig], inputParameterStr: String): Unit = {
        val inputParameterMap = JsonUtil.parseJsonToMap(inputParameterStr)
        tasks.foreach { taskConfig =>
            // refresh sql parameter
            val sourceSqlParameterMap = taskConfig.sourceConfig.sqlParameter
            if (sourceSqlParameterMap != null) {
                for (tuple <- inputParameterMap) {
                    if (sourceSqlParameterMap.containsKey(tuple._1)) {
                        sourceSqlParameterMap.put(tuple._1, tuple._2)
                    }
                }
            }
            // refresh sourceParameter
            val sourceParameterMap = taskConfig.sourceConfig.sourceParameter
            if (sourceParameterMap != null) {
                templateMapValueReplace(inputParameterMap, taskConfig.sourceConfig.sourceParameterAsScala)
            }
            //replace tasks.sinkConfig.sinkParameter
            val sinkParameterMap = taskConfig.sinkConfig.sinkParameter
            if (sinkParameterMap != null) {
                templateMapValueReplace(inputParameterMap, taskConfig.sinkConfig.sinkParameterAsScala)
            }
        }
    }

    /**
     * Braces are stripped from each key first, so dt and {dt} both match {dt} in a value.
     * Replacements accumulate per value: a_{dt}_{hr} with dt=1 and hr=2 becomes a_1_2. Values with
     * no match are left as they were.
     */
    def templateMapValueReplace(fromMap: mutable.Map[String, String], toReplaceMap: mutable.Map[String, String]): Unit = {
        for ((key, value) <- toReplaceMap) {
            // accumulate replacements so several placeholders in one value are all filled
            var current = value
            for ((k, v) <- fromMap) {
                val cleaned = k.replace("{", "").replace("}", "")
                if (current.contains(s"{$cleaned}")) {
                    current = current.replace(s"{$cleaned}", v)
                    toReplaceMap.put(key, current)
                }
            }
        }
    }

    /**
     * Unlike templateMapValueReplace, keys are used as given, so a key already wrapped in braces
     * matches only doubled braces. Example: /sql/{env}/a.sql with env=prod gives /sql/prod/a.sql.
     */
    def templateStrReplace(parameterStr: String, fieldConfig: mutable.Map[String, String]): String = {
        var newStr = parameterStr
        for ((key, value) <- fieldConfig) {
            if(newStr.contains(s"{$key}")){
                newStr = newStr.replace(s"{$key}", value)
            }
        }
        newStr
    }

}
