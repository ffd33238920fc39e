package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * CGConfigNodeExists - exception class to map into web application framework
 *
 */
@Provider
public  class CGConfigNodeExists extends ConfigException implements ExceptionMapper<CGConfigNodeExists> {

	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	public CGConfigNodeExists(){}
	public CGConfigNodeExists(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}

	/**
	 * Replies 409 Conflict. The message is built from the thrown exception's fields.
	 */
	@Override
	public Response toResponse(CGConfigNodeExists e) {
		er.setStatus(e.module+" "+e.action+" "+e.modkey+"  already exists.Please use a different name");
		return Response.status(409).entity(er).build();
	}

}
