/*
 * Enum groups shared by conversion contexts: loop kind, value type, flow stage and JSON parameter
 * class.
 */
package com.garbeno.integration.util;

public class ConvertorEnum {
	
	public enum loop{
		prop, object, array;
	}
	

	public enum type{
		STRING, MAP, OBJECT, COLLECTION, BOOLEAN, DOUBLE, LONG, INTEGER, NUMBER, FLOAT, NULL;
	}
	
	/**
	 * PSJsonContext starts its nextFlowModule at start.
	 */
	public enum flow{
		start, process, end
	}
	
	public enum JSONParamTypes{
			JAVALANGINTEGER, 
			JAVALANGDOUBLE,
			JAVALANGBOOLEAN,
			JAVALANGFLOAT,
			JAVALANGLONG,
			JAVALANGSHORT,
			JAVALANGBYTE,
			JAVALANGCHAR,
			JAVALANGSTRING,
			ORGJSONJSONOBJECT,
			ORGJSONJSONARRAY,
			ORGJSONJSONOBJECT$NULL
	}
}
