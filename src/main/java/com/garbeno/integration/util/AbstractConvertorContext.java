/*
 * Empty abstract base for conversion contexts; concrete subclasses must implement every
 * ConvertContext method.
 */
package com.garbeno.integration.util;

public abstract class AbstractConvertorContext implements ConvertContext {

}
