package com.garbeno.common.common.objdef;

/**
 * Object definition type named by CSSIModel; this client reads no data for it.
 */
public class CSSBitmapCategoryDef {
}
