/*
 * Bean for one email table: a title, its column names and its rows as comma-joined strings.
 */
package com.weldevia.etl.domain.mailConfig

import scala.beans.BeanProperty

class tableConfig {
  @BeanProperty var tableTitle: String = _
  @BeanProperty var colNames: Array[String] = _
  @BeanProperty var rows: Array[String] = _
}
