/*
 * Exception that is also a JAX-RS ExceptionMapper for its own type. It replies 404 with an
 * ErrorStatus naming the thrown exception's module, action and key, followed by "does not exist".
 */
package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

/**
 * Custom Exception class
 *
 */
public class ExecutionFailedException extends CSSGenericException implements ExceptionMapper<ExecutionFailedException> {
	
	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	
	public ExecutionFailedException(){}
	public ExecutionFailedException(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}

	@Override
	public Response toResponse(ExecutionFailedException e) {
		er.setStatus(e.module+" "+e.action+" "+e.modkey+"  does not exist");
		return Response.status(404).entity(er).build();
	}


}
