package com.garbeno.opcgw.utils;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

public class ServiceNotExistsException extends CSSGenericException implements ExceptionMapper<ExecutionFailedException> {
    
    private ErrorStatus er = new ErrorStatus();
    private String action;
    private String module;
    private String modkey;

    /*
     * Constructor for ServiceNotExistsException
     * 
     */
    public ServiceNotExistsException() {

    }

    /*
     * Constructor to build the error message for Generic Exception be sent to jersey client
     * param module -Cloud Gateway Controller Service
     * param action - performing an action like Create
     * param modkey - module key for which action name was performed
     * 
     */
    public ServiceNotExistsException(String module, String action, String modkey) {
        this.action = action;
        this.module = module;
        this.modkey = modkey;
    }

    /*
     * Overrided method to build the standard & custom messages to Jersey Client.
     * It also maps the custom exception to standard HTTP response code.
     * param exception - ExecutionFailedException
     * 
     *
     */
    @Override
    public Response toResponse(ExecutionFailedException exception) {

        // The text comes from the constructor fields, not from the mapped exception; with the
        // no-argument constructor it reads "null null null  does not exist".
        er.setStatus(this.module + " " + this.action + " " + this.modkey + "  does not exist");
        // Every mapped ExecutionFailedException becomes HTTP 404, and this instance's single
        // ErrorStatus is overwritten on each call.
        return Response.status(404).entity(er).build();
    }

}
