/*
 * Loads the global YAML config from the given path on init and copies its Spark settings into the
 * inherited SparkConf. The session and job config are left unset here.
 */
package com.weldevia.etl.bridge.env

import com.weldevia.etl.domain.jobConfig.{GlobalConfig, SparkJobConfig}
import com.weldevia.etl.utils.FileUtil
import org.apache.spark.sql.SparkSession

class GlobalEnv (globalYamlFilePath: String) extends Env{
    override var spark: SparkSession = _
    override var globalConf: GlobalConfig = _
    override var sparkJobConf: SparkJobConfig = _

    override def init(): Unit = {
        this.globalConf = FileUtil.readLocalYaml(globalYamlFilePath, classOf[GlobalConfig])
        sparkConf.setAll(globalConf.sparkEnvConfigAsScala)
    }

}
