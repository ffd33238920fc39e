/*
 * A GatewayRegistryException subtype whose constructors forward nothing or an error code.
 */
package com.garbeno.opcgw.utils.common.exception;

public class GatewayNotAvailableException extends GatewayRegistryException {

	public GatewayNotAvailableException() {
		super();
	}

	public GatewayNotAvailableException(int errorCode) {
		super(errorCode);
	}

}
