package com.weldevia.etl.utils

import com.fasterxml.jackson.core.`type`.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import scala.collection.JavaConverters._
import scala.collection.mutable

object JsonUtil {
  private val mapper = new ObjectMapper()

  // A JSON object whose values are read as strings.
  def parseJsonToMap(json: String): mutable.Map[String, String] =
    mapper.readValue(json, new TypeReference[java.util.Map[String, String]]() {}).asScala
}
