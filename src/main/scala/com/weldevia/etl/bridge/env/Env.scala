/*
 * Contract for an environment holding a Spark session, a fresh SparkConf, and global and job
 * configs, all filled by init.
 */
package com.weldevia.etl.bridge.env

import com.weldevia.etl.domain.jobConfig.{GlobalConfig, SparkJobConfig}
import org.apache.spark.SparkConf
import org.apache.spark.sql.SparkSession

trait Env extends Serializable {

    var spark: SparkSession
    val sparkConf: SparkConf = new SparkConf()
    var globalConf: GlobalConfig
    var sparkJobConf: SparkJobConfig

    def init()
}
