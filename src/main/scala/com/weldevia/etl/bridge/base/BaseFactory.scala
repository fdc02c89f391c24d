/*
 * Empty marker trait that both the source and sink factory traits extend.
 */
package com.weldevia.etl.bridge.base

trait BaseFactory { }
