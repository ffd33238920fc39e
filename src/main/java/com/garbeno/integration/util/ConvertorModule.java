/*
 * One conversion step; convert, initContext and setNextModule each receive the shared
 * ConvertContext.
 */
package com.garbeno.integration.util;

public interface ConvertorModule {
	boolean convert(ConvertContext context) throws Exception;

	void setNextModule(ConvertContext context);
	boolean initContext(ConvertContext context);
}
