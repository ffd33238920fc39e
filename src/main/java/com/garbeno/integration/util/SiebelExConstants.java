/*
 * String constants for log labels, property set names, type prefixes and marker values shared by
 * the conversion code.
 */
package com.garbeno.integration.util;

public class SiebelExConstants {
	//AI Logging
	public static final String LOG_MODULE_GREOJBS 		= " Geronimo JBS ";
	/**
	 * Log labels carry their own leading and trailing spaces, so they can be placed straight
	 * between other message text.
	 */
	public static final String LOG_MODULE_GEN_XSD 		= " XSDObject to XSD ";
	
	public static final String SPS_LISTOF				= "ListOf";
	public static final String SPS__PRIMITIVE			= "__Primitive";
	public static final String SPS_RESPBODY				= "RespBody";	
	public static final String SPS_RESPHEADER			= "RespHeader";
	public static final String SPS_TOPARRPROPNAME		= "elem__value";
	public static final String SPS_RESP					= "Response";
	
	public static final String RESTOB_TYPE_PREFIX 		= "Of_";
	/**
	 * Same text as the type PSJsonContext gives its empty property set.
	 */
	public static final String RESTOB_EMPTYSTR    		= "empty";
	public static final String RESTOB_ZERO        		= "0";
	public static final String UNDERSCORE				= "_";
	public static final String DOT 						= ".";
	public static final String JSONOBJECTNULLVAL 		= "SBL__NULL__VAL";
	public static final String SKIP_WRAPPER				= "__SKIP__WRAPPER";

}
