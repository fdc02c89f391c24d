/*
 * Builds HTML report emails whose content comes from Spark SQL queries and sends them over SMTP.
 * Each send method builds an Email through produceEmail and sends it with a new mailer from
 * createSMTP. The body comes from getHtmlBody, which adds a title, key/value paragraphs and tables
 * for each config; every fragment line starts with '|' so that the stripMargin in getMailBody
 * removes the prefix. Connection and message settings are mutable bean fields, read again on each
 * send.
 */
package com.weldevia.etl.bridge.client

import com.weldevia.etl.domain.mailConfig.{mailInfoConfig, tableConfig}
import com.weldevia.etl.utils.FileUtil
import com.typesafe.config.ConfigFactory

import java.io.File
import java.util.Properties
import scala.beans.BeanProperty
import scala.collection.mutable
import play.api.libs.mailer.{Attachment, AttachmentFile, Email, SMTPConfiguration, SMTPMailer}
import org.apache.spark.sql.SparkSession

class emailClient(SendList:Array[String],
                  MailHost:String,
                  MailPort:Int,
                  MailUser:String,
                  MailPassword:String,
                  Subject:String,
                  sparkSession: SparkSession
                 ){

  @BeanProperty var sendList:Array[String]=SendList
  @BeanProperty var mailHost:String=MailHost
  @BeanProperty var mailPort:Int=MailPort
  @BeanProperty var mailUser:String=MailUser
  @BeanProperty var mailPassword:String=MailPassword
  @BeanProperty var subject: String=Subject
  @BeanProperty var charset:String="utf-8"
  @BeanProperty var timeout:Int = 10000
  @BeanProperty var connectionTimeout:Int = 10000
  @BeanProperty var spark:SparkSession=sparkSession

  def sendEmailWithoutAttachment(mailInfoConfigArray:Array[mailInfoConfig]):Unit={
    // A null attachment sequence tells produceEmail to leave out both the attachments and the
    // attachment notice in the body.
    val email:Email = produceEmail(mailInfoConfigArray,null)
    createSMTP().send(email)
  }

  def sendEmailWithAttachment(mailInfoConfigArray:Array[mailInfoConfig], filePath: String):Unit={
    val email:Email = produceEmail(mailInfoConfigArray,Seq(getAttachment(filePath)))
    createSMTP().send(email)
  }

  def sendEmailWithAttachments(mailInfoConfigArray:Array[mailInfoConfig], filePaths: Array[String]):Unit={
    val email:Email = produceEmail(mailInfoConfigArray,getAttachments(filePaths).toSeq)
    createSMTP().send(email)
  }

  def createSMTP():SMTPMailer={
    val properties:Properties = new Properties()
    properties.put("starttls.enable","true")
    properties.put("auth","true")
    // TLS is required only when the password is non-null and non-empty, and plain SSL stays off;
    // the STARTTLS and auth properties are passed as extra mailer settings.
    val configuration = SMTPConfiguration(host=mailHost,port=mailPort,
      ssl=false, tls=true, tlsRequired=Option(mailPassword).exists(_.nonEmpty),
      user=Option(mailUser),
      password=Option(mailPassword),
      debugMode=false, timeout =Option(timeout) ,
      connectionTimeout =Option(connectionTimeout) ,
      ConfigFactory.parseProperties(properties), false)
    println(configuration.ssl)
    new SMTPMailer(configuration)
  }

  def produceEmail(mailInfoConfigArray:Array[mailInfoConfig],attachmentSeq: Seq[Attachment]):Email={
    // This flag only decides whether getHtmlBody appends the attachment notice.
    val flag:Boolean=attachmentSeq!=null
    val bodyHtml=getMailBody(mailInfoConfigArray,flag)
    if(attachmentSeq!=null)
      Email(subject=subject,from=mailUser,to=sendList.toSeq,cc=Seq.empty,bodyHtml=bodyHtml,charset= Option(charset),
        attachments=attachmentSeq)
    else{
      Email(subject=subject,from=mailUser,to=sendList.toSeq,cc=Seq.empty,bodyHtml=bodyHtml,charset= Option(charset))
    }
  }

  /**
   * Attachments keep the order of filePaths, one for each path.
   */
  def getAttachments(filePaths: Array[String]): Array[Attachment]= {
    val attachments:Array[Attachment]=new Array[Attachment](filePaths.length)
    var index = 0
    filePaths.toSeq.foreach(filePath => {
      attachments(index) = getAttachment(filePath)
      index = index + 1
    }
    )
    attachments
  }

  def getAttachment(filePath: String): Attachment={

    // The attachment is named after the file's base name.
    val file: File = FileUtil.readlocalFile(filePath).toJava
    AttachmentFile(file.getName, file)
  }

  def getMailBody(mailInfoConfigArray:Array[mailInfoConfig],flag:Boolean):Option[String]={
    val mailBody=getHtmlBody(mailInfoConfigArray,flag)
    // the body fragments start their lines with '|', so stripMargin trims them as well
    Option(
      s"""
         |<html>
         |<body>
         $mailBody
         |</body>
         |</html>
      """.stripMargin
    )
  }

  def getHtmlBody(mailInfoConfigArray:Array[mailInfoConfig],flag:Boolean):String={
    var mailBody=""
    for(mailInfoConfig<-mailInfoConfigArray){
      val moduleTitle:String=mailInfoConfig.getModuleTitle
      val messageInfoMap:mutable.Map[String,String]=mailInfoConfig.messageInfoAsScala
      val tableSqlMap:mutable.Map[String,String]=mailInfoConfig.tableInfoAsScala
      // Every table query is run through spark.sql while the body is being built, and each
      // resulting DataFrame keeps its map key when converted to table configs.
      val tableInfoArray:Array[tableConfig]= mailInfoConfig.dfAsTableConfig(tableSqlMap.map(map=>{
        (map._1, spark.sql(map._2))
      }))
      mailBody+=setTitle(moduleTitle)
      mailBody+=setMessageInfoMap(messageInfoMap)
      mailBody+=setTable(tableInfoArray)
    }
    if(flag)
      // Carries the '|' margin prefix like the other fragments, so stripMargin removes it.
      mailBody+="|<h1>Please Check Attachments</h1>\n"
    mailBody
  }

  def setTitle(moduleTitle:String):String={
    s"""|<h1 style="color:green">$moduleTitle</h1>\n|<hr/>\n"""
  }

  def setMessageInfoMap(messageInfoMap:mutable.Map[String,String]):String={
    var htmlBody=""
    messageInfoMap.foreach(mp=>{
      val title=mp._1
      var res=""
      // Keys beginning with "sql" are queries, and only their first row is shown, with its columns
      // joined by commas. For example, key "sqlTotal" whose query returns one row (42) renders
      // "<p>Total: 42</p>". A query with no rows renders an empty value.
      if(title.startsWith("sql"))
        res=spark.sql(mp._2).take(1).map(_.mkString(",")).mkString("")
      else
        res=mp._2
      htmlBody+=s"|<p>${title.replaceFirst("sql","")}: $res</p>\n"
    })
    htmlBody
  }

  def setTable(tableInfoArray:Array[tableConfig]):String={
    var mailBody=""
    for(tableInfo<-tableInfoArray){
      val tableTitle:String=tableInfo.tableTitle
      val colNames:Array[String]=tableInfo.colNames
      val rows:Array[String]=tableInfo.rows

      mailBody+=s"""|<h2 style="color:black">$tableTitle</h2>\n"""
      // The header row has a fixed blue background with white cell text.
      mailBody+="|<table border='1' cellspacing='0'>\n|<tr bgcolor='3399FF'>\n"

      for(colName<-colNames)
        mailBody+=s"| <td style='color:white'>$colName</td>\n"
      mailBody+="|</tr>\n"

      // Counts rendered rows so that even rows stay plain and odd rows are shaded, giving
      // alternating colors.
      var mark=0
      // With null rows the table holds only its header.
      if (rows!=null){
        for(row<-rows){
          if(mark%2==0)
            mailBody+="|<tr>\n"
          else
            mailBody+="|<tr bgcolor='CCFFFF'>\n"
          // Each row string is split on commas, one cell per piece, so a value that contains a
          // comma spreads over extra cells.
          for(info <- row.split(","))
            mailBody+=s"| <td>$info</td>\n"
          mailBody+="|</tr>\n"
          mark+=1
        }
      }
      mailBody+="|</table>\n"
    }
    mailBody
  }
}
