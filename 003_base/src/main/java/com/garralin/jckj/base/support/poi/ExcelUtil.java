/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.garralin.jckj.base.support.poi;

public class ExcelUtil {

}
