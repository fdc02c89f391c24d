/*
 * Names the Spark config key for the preview row count and the metadata columns BaseSource
 * appends.
 */
package com.weldevia.etl.bridge.base.connector.source.constant

object SourceConstant {
  final val MonitorShowNumRows: String = "monitor.show.numRows"
  final val JOB_NAME: String = "job_name"
  final val TASK_NAME: String = "task_name"
  final val ETL_DATE: String = "etl_date"
  final val ETL_TIME: String = "etl_time"
}
