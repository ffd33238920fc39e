package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * CGConfigNodeNotExits - exception class to map into web application framework
 *
 */
@Provider
public  class CGConfigNodeNotExits extends ConfigException implements ExceptionMapper<CGConfigNodeNotExits>{

	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	public CGConfigNodeNotExits(){}
	public CGConfigNodeNotExits(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}

	/**
	 * Replies 404. The message is built from this object's fields, not from the exception passed
	 * in.
	 */
	@Override
	public Response toResponse(CGConfigNodeNotExits e) {
		er.setStatus(module+" "+action+" "+modkey+"  does not exist");
		return Response.status(404).entity(er).build();
	}

}
