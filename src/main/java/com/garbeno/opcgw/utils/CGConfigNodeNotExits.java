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
	 * Replies 404. The message is built from the thrown exception's fields.
	 */
	@Override
	public Response toResponse(CGConfigNodeNotExits e) {
		er.setStatus(e.module+" "+e.action+" "+e.modkey+"  does not exist");
		return Response.status(404).entity(er).build();
	}

}
