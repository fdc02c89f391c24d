/*
 * YAML bean pairing one named task's source and sink settings.
 */
package com.weldevia.etl.domain.jobConfig

import scala.beans.BeanProperty

class TaskConfig {
  @BeanProperty var taskName: String = _
  @BeanProperty var sourceConfig: SourceConfig = _
  @BeanProperty var sinkConfig: SinkConfig = _
}
