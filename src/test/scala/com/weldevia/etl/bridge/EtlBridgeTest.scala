package com.weldevia.etl.bridge

import org.apache.spark.sql.{Row, SparkSession}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.{Files, Path}

object EtlBridgeTest {
  // Every session of the tests keeps its metastore and warehouse under target/.
  val sparkEnv: Map[String, String] = Map(
    "spark.master" -> "local[2]",
    "spark.sql.shuffle.partitions" -> "2",
    "spark.ui.enabled" -> "false",
    "spark.sql.warehouse.dir" -> "target/test-warehouse",
    "spark.hadoop.javax.jdo.option.ConnectionURL" -> "jdbc:derby:;databaseName=target/test-metastore;create=true",
    "monitor.show.numRows" -> "5")

  def write(dir: Path, name: String, text: String): String = Files.writeString(dir.resolve(name), text).toString

  def globalYaml(dir: Path, fieldConfig: String): String = write(dir, "global.yaml",
    sparkEnv.map { case (k, v) => s"""  $k: "$v"""" }.mkString("sparkEnvConfig:\n", "\n", "\nfieldConfig:\n") + fieldConfig)

  // A job of one task; source and sink are the YAML of sourceConfig and sinkConfig, indented by six.
  def jobYaml(dir: Path, source: String, sink: String, head: String = ""): String = write(dir, "job.yaml",
    s"${head}jobName: test_job\ntaskConfigArray:\n  - taskName: test_task\n    sourceConfig:\n$source\n    sinkConfig:\n$sink\n")

  def session(): SparkSession = sparkEnv.foldLeft(SparkSession.builder().enableHiveSupport()) {
    case (builder, (k, v)) => builder.config(k, v)
  }.getOrCreate()

  def readTable(name: String): Array[Row] = {
    val spark = session()
    try spark.table(name).collect() finally spark.stop()
  }

  def assertReferenceColumns(row: Row): Unit = {
    assertEquals("test_job", row.getAs[String]("job_name"))
    assertEquals("test_task", row.getAs[String]("task_name"))
    assertEquals("2026-12-14", row.getAs[String]("etl_date"))
    assertTrue(row.getAs[String]("etl_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
  }
}

class EtlBridgeTest {
  import EtlBridgeTest._

  @Test def hiveJobWritesFilledRowsWithReferenceColumns(@TempDir dir: Path): Unit = {
    val sql = write(dir, "task.sql",
      "select '{region}' as region, {minAmount} as min_amount, v from values (1), (2) as t(v) where v > 0;\n")
    val job = jobYaml(dir,
      s"""      sourceType: HIVE
         |      sourceSqlFile: $sql
         |      sqlParameter:
         |        "{region}": $$invalid
         |        "sql {minAmount}": select min(v) from values (5), (3) as t(v)
         |      addFields: true""".stripMargin,
      """      sinkType: HIVE
        |      sinkParameter:
        |        tableName: "{database}.hive_{region}"
        |        writeMode: overwrite""".stripMargin)
    EtlBridge.main(Array(globalYaml(dir, "  database: default"), job, """{"{region}":"north"}""", "2026-12-14"))

    val rows = readTable("default.hive_north")
    assertEquals(Seq(1, 2), rows.map(_.getAs[Int]("v")).toSeq.sorted)
    rows.foreach { row =>
      assertEquals("north", row.getAs[String]("region"))
      assertEquals(3, row.getAs[Int]("min_amount"))
      assertReferenceColumns(row)
    }
  }

  @Test def unknownSourceTypeStopsTheJobNamingIt(@TempDir dir: Path): Unit = {
    val job = jobYaml(dir, "      sourceType: KAFKA", "      sinkType: HIVE")
    val error = assertThrows(classOf[IllegalArgumentException], () => EtlBridge.main(Array(globalYaml(dir, "  a: b"), job, "", "2026-12-14")))
    assertTrue(error.getMessage.contains("KAFKA"))
  }
}
