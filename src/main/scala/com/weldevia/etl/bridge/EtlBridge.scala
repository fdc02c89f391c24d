/*
 * Runs a configured ETL job from the command line. It builds and initialises a JobEnv from the
 * global YAML path, the job YAML path, the caller parameter JSON and the job date, then finds
 * source and sink factories through Java's ServiceLoader. Tasks run one at a time in
 * taskConfigArray order: the matching source runs its SQL, and the matching sink receives the
 * source's DataFrame array. The first task that throws ends the job, and the Spark session is
 * stopped either way.
 */
package com.weldevia.etl.bridge

import com.weldevia.etl.bridge.base.{BaseFactory, BaseSinkFactory, BaseSourceFactory}
import com.weldevia.etl.bridge.env.{GlobalEnv, JobEnv}

import java.util.ServiceLoader
import scala.collection.JavaConverters._

/**
 * Starts a job: EtlBridge <global.yaml> <job.yaml> <parameterJson> <jobDate>, with "" for no
 * parameters. Each task's source runs, then its sink takes the source's DataFrames.
 */
object EtlBridge {
  def main(args: Array[String]): Unit = {
    // With fewer than four arguments the job prints the usage line and exits with status 1; any
    // extra arguments are ignored.
    if (args.length < 4) {
      System.err.println("Usage: EtlBridge <global.yaml> <job.yaml> <parameterJson> <jobDate>")
      sys.exit(1)
    }
    val jobEnv = new JobEnv(new GlobalEnv(args(0)), args(1), args(2), args(3))
    jobEnv.init()
    val factories = ServiceLoader.load(classOf[BaseFactory]).asScala.toList
    try {
      for (task <- jobEnv.sparkJobConf.taskConfigArray) {
        val sourceType = task.sourceConfig.sourceType
        val sinkType = task.sinkConfig.sinkType
        println(s"run task ${task.taskName}: $sourceType -> $sinkType")
        // An unknown type throws an IllegalArgumentException that names it. If two factories share
        // a type, the first one ServiceLoader yields is used.
        val sourceFactory = factories.collectFirst { case f: BaseSourceFactory if f.sourceType() == sourceType => f }
          .getOrElse(throw new IllegalArgumentException(s"Unknown sourceType: $sourceType"))
        val sinkFactory = factories.collectFirst { case f: BaseSinkFactory if f.sinkType() == sinkType => f }
          .getOrElse(throw new IllegalArgumentException(s"Unknown sinkType: $sinkType"))
        val source = sourceFactory.createSource(jobEnv.sparkJobConf.jobName, jobEnv.spark, task.sourceConfig, task.taskName, jobEnv.job_date)
        source.runSql()
        sinkFactory.createSink(jobEnv.spark, task.sinkConfig).sink2Target(source.currentDataFrame_Array)
      }
    } finally {
      jobEnv.spark.stop()
    }
  }
}
