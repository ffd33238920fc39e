/*
 * Exception that is also its own JAX-RS mapper. When one is thrown with a module, action and key,
 * it becomes a 404 reply whose ErrorStatus text is those three values followed by "not empty".
 */
package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * CGConfigNotEmpty - exception class to map into web application framework
 *
 */
@Provider
public  class CGConfigNotEmpty extends ConfigException implements ExceptionMapper<CGConfigNotEmpty> {

	/**
	 * One ErrorStatus per mapper instance, reused; each toResponse call overwrites its status text
	 * before building the reply.
	 */
	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	public CGConfigNotEmpty(){}
	public CGConfigNotEmpty(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}

	@Override
	public Response toResponse(CGConfigNotEmpty e) {
		er.setStatus(e.module+" "+e.action+" "+e.modkey+"  not empty");
		return Response.status(404).entity(er).build();
	}

}
