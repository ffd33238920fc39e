package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * CGConfigBadVersion - exception class to map into web application framework
 *
 */
@Provider
public  class CGConfigBadVersion extends ConfigException implements ExceptionMapper<CGConfigBadVersion>{

	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	public CGConfigBadVersion(){}
	public CGConfigBadVersion(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}

	/**
	 * Builds the message from the thrown exception's fields and replies 404
	 * with an ErrorStatus body.
	 */
	@Override
	public Response toResponse(CGConfigBadVersion e) {
		er.setStatus(e.module+" "+e.action+" "+e.modkey+"  has bad version");
		return Response.status(404).entity(er).build();
	}

}
