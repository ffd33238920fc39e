/*
 * Empty abstract base for converter steps; subclasses must implement all three ConvertorModule
 * methods.
 */
package com.garbeno.integration.util;

public abstract class AbstractConvertorModule implements ConvertorModule {

}
