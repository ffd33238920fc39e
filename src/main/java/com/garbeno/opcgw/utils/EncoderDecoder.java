/*
 * Converts between JSON text and Java beans with one shared Jackson ObjectMapper, and turns a
 * SiebelPropertySet into a bean through a JSON object.
 */
package com.garbeno.opcgw.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbeno.data.SiebelPropertySet;

import java.io.IOException;

import org.codehaus.jettison.json.JSONObject;

public class EncoderDecoder {
	private static ObjectMapper mapper = new ObjectMapper();
	
	static
	{
		// JSON fields with no matching bean property are skipped rather than failing, so a bean
		// may declare fewer fields than the data.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
	}

    public static <T> Object decodeData(String encodedString, Class<T> classObj)throws IOException {  	
		return mapper.readValue(encodedString, classObj);
    }
    
    public static String encodeData(Object databean) throws IOException {     	
		return mapper.writeValueAsString(databean);
    }   
    
    public static <T> Object psToJSON(SiebelPropertySet ps, Class<T> classObj)throws IOException{
    	// Any failure here ends in the plain IOException thrown after this block.
    	try{
	    	JSONObject json=new JSONObject();
	    	RepresentationConverter converter=new RepresentationConverter();
	     	json=converter.psToJSON(json, ps);
	     	return mapper.readValue(json.toString(), classObj);	    	
    	}catch(Exception ex){
    		
    	}
	    	throw new IOException();
    }
}
