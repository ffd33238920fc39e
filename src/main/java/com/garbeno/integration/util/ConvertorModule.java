package com.garbeno.integration.util;

/**
 * One step of a conversion; the context carries state between steps.
 */
public interface ConvertorModule {
	boolean convert(ConvertContext value) throws Exception;

	void setNextModule(ConvertContext value);
	boolean initContext(ConvertContext value);
}
