/*
 * Converter entry point: both flow methods default to doing nothing and clearData defaults to
 * returning false. Implementations must provide accessors for a ConvertContext and a
 * ConvertorModule.
 */
package com.garbeno.integration.util;

import com.garbeno.eai.SiebelBusinessServiceException;

public interface PSJsonInterface {
	 default void flowPSToJson() throws SiebelBusinessServiceException{} ;
	 default void flowJsonToPS() throws SiebelBusinessServiceException{};
	 default boolean clearData() { return false; };

	ConvertContext getContext();
	void setContext(ConvertContext value);
	
	ConvertorModule getModule();
	void setModule(ConvertorModule value);
}
