package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Mapped for Throwable, so it serves any exception that no more specific mapper claims.
 */
@Provider
public class CGSystemExeptionMapper extends Throwable implements ExceptionMapper<Throwable> {
	
	private ErrorStatus er = new ErrorStatus();
	private String module;
	private String modkey;
	private String action;
	public CGSystemExeptionMapper(){}
	public CGSystemExeptionMapper(String mod,String act, String mkey)
	{
		action = act;
		module=mod;
		modkey=mkey;

	}
	
	/**
	 * Always replies 500 and ignores the thrown exception's own message. The module, action and key
	 * are those of a thrown CGSystemExeptionMapper; other exceptions carry none.
	 */
	public Response toResponse(Throwable e) {
		CGSystemExeptionMapper t = e instanceof CGSystemExeptionMapper ? (CGSystemExeptionMapper) e : this;
		er.setStatus(t.module+" "+t.action+" "+t.modkey+" Internal Server Error");
		return Response.status(500).entity(er).build();
	}

}
