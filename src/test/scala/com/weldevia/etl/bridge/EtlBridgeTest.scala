/*
 * End-to-end tests. Each writes global and job YAML files into a temporary directory, runs
 * EtlBridge.main with a caller parameter JSON and a job date, then checks the outcome. Hive
 * results are read back in a new local session, because main stops its own; both sessions use the
 * Derby metastore and warehouse under target/, so the job's tables are visible. The SFTP and mail
 * tests start an in-process server on a free port and pass that port in as a caller parameter.
 */
package com.weldevia.etl.bridge

import com.icegreen.greenmail.configuration.GreenMailConfiguration
import com.icegreen.greenmail.util.{GreenMail, ServerSetup}
import org.apache.spark.sql.{Row, SparkSession}
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.{Files, Path}
import java.util.Collections
import javax.mail.{Multipart, Part}

object EtlBridgeTest {
  // Every session of the tests keeps its metastore and warehouse under target/. No
  // monitor.show.numRows: a source that shows nothing runs without it.
  val sparkEnv: Map[String, String] = Map(
    "spark.master" -> "local[2]",
    "spark.sql.shuffle.partitions" -> "2",
    "spark.ui.enabled" -> "false",
    "spark.sql.warehouse.dir" -> "target/test-warehouse",
    "spark.hadoop.javax.jdo.option.ConnectionURL" -> "jdbc:derby:;databaseName=target/test-metastore;create=true")

  /**
   * Writes or overwrites a file in dir and returns its path as a string, ready to put into YAML or
   * into main's arguments.
   */
  def write(dir: Path, name: String, text: String): String = Files.writeString(dir.resolve(name), text).toString

  /**
   * fieldConfig must come as YAML lines indented by two spaces. For example, "  database: default"
   * ends the file with a fieldConfig block holding database: default, after every sparkEnv entry
   * written as a quoted value.
   */
  def globalYaml(dir: Path, fieldConfig: String): String = write(dir, "global.yaml",
    sparkEnv.map { case (k, v) => s"""  $k: "$v"""" }.mkString("sparkEnvConfig:\n", "\n", "\nfieldConfig:\n") + fieldConfig)

  // A job of one task; source and sink are the YAML of sourceConfig and sinkConfig, indented by six.
  def jobYaml(dir: Path, source: String, sink: String, head: String = ""): String = write(dir, "job.yaml",
    s"${head}jobName: test_job\ntaskConfigArray:\n  - taskName: test_task\n    sourceConfig:\n$source\n    sinkConfig:\n$sink\n")

  /**
   * Applies each sparkEnv entry to a Hive-enabled builder; getOrCreate returns an active session
   * if one exists.
   */
  def session(): SparkSession = sparkEnv.foldLeft(SparkSession.builder().enableHiveSupport()) {
    case (builder, (k, v)) => builder.config(k, v)
  }.getOrCreate()

  def readTable(name: String): Array[Row] = {
    val spark = session()
    // The session is stopped in finally so that the next main call builds a fresh one from its own
    // settings.
    try spark.table(name).collect() finally spark.stop()
  }

  /**
   * Checks the reference columns that a source adds with addFields: true: the job and task names
   * from the job YAML, and the date passed to main.
   */
  def assertReferenceColumns(row: Row): Unit = {
    assertEquals("test_job", row.getAs[String]("job_name"))
    assertEquals("test_task", row.getAs[String]("task_name"))
    assertEquals("2026-12-14", row.getAs[String]("etl_date"))
    // etl_time is checked only by its yyyy-MM-dd HH:mm:ss shape.
    assertTrue(row.getAs[String]("etl_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
  }
}

class EtlBridgeTest {
  import EtlBridgeTest._

  /**
   * Covers placeholder filling: the caller's {region} replaces the sqlParameter value, the "sql
   * {minAmount}" entry fills {minAmount} with its query's result, and fieldConfig's database
   * completes the table name.
   */
  @Test def hiveJobWritesFilledRowsWithReferenceColumns(@TempDir dir: Path): Unit = {
    val sql = write(dir, "task.sql",
      "select '{region}' as region, {minAmount} as min_amount, v from values (1), (2) as t(v);\n")
    // The $$ in the interpolated string puts a single $ into the YAML, so the sqlParameter value
    // is $invalid.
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
    // The rows are sorted because collect gives no fixed row order.
    assertEquals(Seq(1, 2), rows.map(_.getAs[Int]("v")).toSeq.sorted)
    rows.foreach { row =>
      assertEquals("north", row.getAs[String]("region"))
      // 3 is min(5, 3), the result of the sql {minAmount} query.
      assertEquals(3, row.getAs[Int]("min_amount"))
      assertReferenceColumns(row)
    }
  }

  /**
   * KAFKA has no factory, so main throws before any source runs, and its finally still stops the
   * session. The empty parameter string means no caller parameters.
   */
  @Test def unknownSourceTypeStopsTheJobNamingIt(@TempDir dir: Path): Unit = {
    val job = jobYaml(dir, "      sourceType: KAFKA", "      sinkType: HIVE")
    val error = assertThrows(classOf[IllegalArgumentException], () => EtlBridge.main(Array(globalYaml(dir, "  a: b"), job, "", "2026-12-14")))
    assertTrue(error.getMessage.contains("KAFKA"))
  }

  // Runs a one-task job from the given CSV source into a HIVE table and checks that the rows landed.
  def assertCsvRowsWritten(dir: Path, source: String, table: String, parameters: String): Unit = {
    // The caller's source YAML must end inside sourceParameter. header: "true" is appended at
    // eight spaces, so the CSV reader takes name,qty as column names, and addFields: true is
    // appended at six.
    val job = jobYaml(dir, source + "\n        header: \"true\"\n      addFields: true",
      s"      sinkType: HIVE\n      sinkParameter:\n        tableName: $table\n        writeMode: overwrite")
    // fieldConfig's sftpHost fills {sftpHost} in the SFTP source; the CSV job has no placeholders.
    EtlBridge.main(Array(globalYaml(dir, "  sftpHost: 127.0.0.1"), job, parameters, "2026-12-14"))
    val rows = readTable(table)
    // qty is read as a String because Spark's CSV reader infers no types unless asked to.
    assertEquals(Seq("ink 5", "pen 3"), rows.map(row => s"${row.getAs[String]("name")} ${row.getAs[String]("qty")}").toSeq.sorted)
    rows.foreach(assertReferenceColumns)
  }

  @Test def csvJobWritesTheFileRows(@TempDir dir: Path): Unit = {
    val path = write(dir, "items.csv", "name,qty\npen,3\nink,5\n")
    // path is a location key, so only header reaches the reader as an option.
    assertCsvRowsWritten(dir, s"      sourceType: CSV\n      sourceParameter:\n        path: $path", "default.csv_items", "")
  }

  /**
   * The server roots SFTP at dir/remote, so /items.csv is the file written there, and it accepts
   * only user etl with password secret.
   */
  @Test def sftpJobWritesTheRemoteFileRows(@TempDir dir: Path): Unit = {
    write(Files.createDirectory(dir.resolve("remote")), "items.csv", "name,qty\npen,3\nink,5\n")
    val sshd = SshServer.setUpDefaultServer()
    sshd.setHost("127.0.0.1")
    // Port 0 lets the system choose a free port, which is read back with getPort after start.
    sshd.setPort(0)
    // A host key is generated into host.key; SftpSource turns off strict host key checking, so the
    // unfamiliar key is accepted.
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("host.key")))
    sshd.setPasswordAuthenticator((user, password, _) => user == "etl" && password == "secret")
    sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()))
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(dir.resolve("remote")))
    sshd.start()
    // The port reaches {sftpPort} through the caller JSON, and the server stops in finally even
    // when an assertion fails.
    try assertCsvRowsWritten(dir,
      """      sourceType: SFTP
        |      sourceParameter:
        |        host: "{sftpHost}"
        |        port: "{sftpPort}"
        |        username: etl
        |        password: secret
        |        path: /items.csv""".stripMargin, "default.sftp_items", s"""{"sftpPort": "${sshd.getPort}"}""")
    finally sshd.stop()
  }

  // The message and each part below it, depth first.
  def parts(part: Part): Seq[Part] = part +: (part.getContent match {
    // Each body part of a multipart is expanded in turn, so nested multiparts are flattened; any
    // other content adds no parts.
    case multipart: Multipart => (0 until multipart.getCount).flatMap(i => parts(multipart.getBodyPart(i)))
    case _ => Nil
  })

  /**
   * The HIVE source only creates the temporary view items, which the email sink's queries read in
   * the same session. messageInfo keys starting with sql are queries shown under the rest of the
   * key: sqlTotal gives Total: 9,3 (sum 3+5+1, count 3), and sqlMissing, which returns no rows,
   * gives an empty value.
   */
  @Test def emailJobSendsTheReportToEachAddress(@TempDir dir: Path): Unit = {
    val sql = write(dir, "task.sql", "create or replace temporary view items as select * from values ('pen', 3), ('ink', 5), ('pad', 1) as t(name, qty);")
    val attachment = write(dir, "notes.txt", "see the report")
    // The Item list query orders by name, so rows come out as ink, pad, pen, and the second row is
    // shaded.
    val job = jobYaml(dir, s"      sourceType: HIVE\n      sourceSqlFile: $sql",
      s"""      sinkType: EMAIL
         |      sinkParameter:
         |        sendList: ann@one.test, bob@two.test
         |        mailHost: 127.0.0.1
         |        mailPort: "{mailPort}"
         |        mailUser: etl@localhost
         |        mailPassword: "{mailPassword}"
         |        subject: Daily items
         |        attachments: $attachment
         |      mailInfoConfigArray:
         |        - moduleTitle: Stock
         |          messageInfo:
         |            Owner: etl team
         |            sqlTotal: select sum(qty), count(*) from items
         |            sqlMissing: select name from items where qty > 9
         |          tableInfo:
         |            Item list: select name, qty from items order by name""".stripMargin)
    // a server that takes any login, and no STARTTLS
    val greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort())
      .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication())
    // dynamicPort picks a free SMTP port, so the port JSON can only be built after start.
    greenMail.start()
    val port = s"""{"mailPort": "${greenMail.getSmtp.getPort}"}"""
    try {
      // This global file fills {mailPassword} from fieldConfig; the later run rewrites it with
      // secret.
      EtlBridge.main(Array(globalYaml(dir, "  mailPassword: \"\""), job, port, "2026-12-14"))
      val messages = greenMail.getReceivedMessages
      // One delivered copy per address in sendList gives two messages, and each lists both
      // addresses.
      assertEquals(2, messages.length)
      messages.foreach { message =>
        assertEquals("Daily items", message.getSubject)
        assertEquals("ann@one.test, bob@two.test", message.getAllRecipients.mkString(", "))
        // Joins the text of every HTML part, with carriage returns dropped so the expected strings
        // can use plain newlines.
        val html = parts(message).filter(_.isMimeType("text/html")).map(_.getContent.toString.replace("\r", "")).mkString
        // the body rules too: an sql message with no rows shows an empty value, and rows alternate shading
        Seq("<h1 style=\"color:green\">Stock</h1>", "<p>Owner: etl team</p>", "<p>Total: 9,3</p>", "<p>Missing: </p>",
          "<td style='color:white'>name</td>\n <td style='color:white'>qty</td>",
          "<tr>\n <td>ink</td>\n <td>5</td>\n</tr>\n<tr bgcolor='CCFFFF'>\n <td>pad</td>\n <td>1</td>\n</tr>\n<tr>\n <td>pen</td>",
          "<h1>Please Check Attachments</h1>")
          .foreach(expected => assertTrue(html.contains(expected), s"$expected in $html"))
        // The file from the attachments parameter arrives as a part named after it.
        assertTrue(parts(message).exists(_.getFileName == "notes.txt"))
      }
      // a password goes out only over STARTTLS, so nothing more is sent
      val error = assertThrows(classOf[Exception], () => EtlBridge.main(Array(globalYaml(dir, "  mailPassword: secret"), job, port, "2026-12-14")))
      // The STARTTLS message is on the cause of the thrown exception, not on the exception itself.
      assertTrue(error.getCause.getMessage.contains("STARTTLS"))
      assertEquals(2, greenMail.getReceivedMessages.length)
    } finally greenMail.stop()
  }
}
