package com.garbeno.common.common;

/**
 * The property set type the object model hands around.
 */
public class CSSPropertySet extends CSSPropertySetEx {
}
