package com.weldevia.etl.utils

import better.files.File
import org.yaml.snakeyaml.{LoaderOptions, Yaml}
import org.yaml.snakeyaml.constructor.Constructor

object FileUtil {
  def readlocalFile(path: String): File = File(path)

  def readlocalFileAsString(path: String): String = readlocalFile(path).contentAsString

  // Loads a YAML file into a bean of the given class.
  def readLocalYaml[T](path: String, clazz: Class[T]): T =
    new Yaml(new Constructor(clazz, new LoaderOptions())).load[T](readlocalFileAsString(path))
}
