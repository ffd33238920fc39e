package com.garbeno.integration.util;

/**
 * Hooks around each JSON property, PS property, JSON object and property set. Every default
 * returns true, so an implementation only overrides the hooks it needs.
 */
public interface CallBackModule {
	/**
	 * The only hook without a default; every callback must implement it.
	 */
	boolean processCallBack(ConvertContext context) throws Exception;
	
	/**
	 * Pre process each JSON property
	 * @param context
	 */
	default boolean preProcessJsonProp(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Post process each JSON property
	 * @param context
	 */
	default boolean postProcessJsonProp(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Pre process each PSProperty
	 * @param context
	 */
	default boolean preProcessPSProp(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Post process each PSProperty
	 * @param context
	 */
	default boolean postProcessPSProp(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Pre process each JSON object
	 * @param context
	 */
	default boolean preProcessJsonObj(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Post process each JSON object
	 * @param context
	 */
	default boolean postProcessJsonObj(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Pre process each property set
	 * @param context
	 */
	default boolean preProcessPS(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Post process each property set
	 * @param context
	 */
	default boolean postProcessPS(ConvertContext context) throws Exception{// Default method
		return true;
	}
	
	/**
	 * Key and wrap name have no defaults and must be stored by the implementation.
	 */
	String getKey();
	void setKey(String key);

	String getWrapName();
	void setWrapName(String wrapName);
}
