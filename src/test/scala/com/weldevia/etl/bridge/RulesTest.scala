/*
 * Checks rules of JobEnv, TemplateClient and HiveSink directly, without running a whole job: the
 * order in which caller parameters and fieldConfig fill placeholders, literal insertion of values,
 * SQL statement splitting, refusal of an unfilled parameter, and refusal of an unknown write mode.
 */
package com.weldevia.etl.bridge

import com.weldevia.etl.bridge.client.TemplateClient
import com.weldevia.etl.bridge.connector.sink.HiveSink
import com.weldevia.etl.bridge.env.{GlobalEnv, JobEnv}
import com.weldevia.etl.domain.jobConfig.SinkConfig
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.Path
import scala.collection.mutable

class RulesTest {
  import EtlBridgeTest._

  /**
   * The caller's {region} north beats fieldConfig's region south, and fieldConfig fills the rest:
   * {database}, {day} and {sqlDir}. The caller's unused {other} causes no error. Only init runs,
   * so no task executes.
   */
  @Test def callerParametersFillBeforeGlobalOnesAndJobSparkSettingsWin(@TempDir dir: Path): Unit = {
    val job = jobYaml(dir,
      """      sourceSqlFile: "{sqlDir}/q.sql"
        |      sqlParameter:
        |        "{region}": $invalid
        |      sourceParameter:
        |        path: "/data/{region}/{day}.csv"""".stripMargin,
      """      sinkParameter:
        |        tableName: "{database}.t_{region}"
        |        label: "{amount}"""".stripMargin,
      "sparkEnvConfig:\n  monitor.show.numRows: \"9\"\n")
    // 'C:\sql' is single-quoted YAML, so its backslash stays literal.
    val jobEnv = new JobEnv(new GlobalEnv(globalYaml(dir, "  database: db\n  region: south\n  day: mon\n  sqlDir: 'C:\\sql'")), job,
      """{"{region}": "north", "{other}": "x", "{amount}": "US$5"}""", "2026-12-14")
    jobEnv.init()
    // The try makes sure the session is stopped even when an assertion fails.
    try {
      val task = jobEnv.sparkJobConf.taskConfigArray.head
      assertEquals("db.t_north", task.sinkConfig.sinkParameter.get("tableName"))
      // values are filled as they are: neither $ nor \ is taken as a regex replacement
      assertEquals("US$5", task.sinkConfig.sinkParameter.get("label"))
      assertEquals("C:\\sql/q.sql", task.sourceConfig.sourceSqlFile)
      assertEquals("/data/north/mon.csv", task.sourceConfig.sourceParameter.get("path"))
      // The caller value also replaces the sqlParameter entry, so $invalid is gone after init.
      assertEquals(mutable.Map("{region}" -> "north"), task.sourceConfig.sqlParameterAsScala)
      // The job file's own sparkEnvConfig reaches the session's conf.
      assertEquals("9", jobEnv.spark.conf.get("monitor.show.numRows"))
    } finally jobEnv.spark.stop()
  }

  @Test def sqlTemplateRefusesAnUnfilledParameterAndSplitsStatements(): Unit = {
    val template = new TemplateClient()
    // {x} becomes a, and the text is split at the semicolon, with the second statement keeping its
    // leading newline.
    assertEquals(Seq("select 1 from t_a", "\nselect 2"),
      template.checkFormat("select 1 from t_{x};\nselect 2", null, mutable.Map("{x}" -> "a")).toSeq)
    // A parameter still mapped to $INVALID makes checkFormat throw.
    assertThrows(classOf[Exception], () => template.checkFormat("select '{x}'", null, mutable.Map("{x}" -> "$INVALID")))
  }

  @Test def unknownWriteModeIsRefused(): Unit = {
    // The sink is built with a null session and an empty SinkConfig only to call acquireSaveMode.
    val sink = new HiveSink(null, new SinkConfig())
    // Write modes are matched exactly: the Hive test's overwrite is accepted, while Overwrite is
    // refused.
    assertThrows(classOf[IllegalArgumentException], () => sink.acquireSaveMode("Overwrite"))
  }
}
