/*
 * A GatewayRegistryException subtype whose constructors forward nothing or an error code.
 */
package com.garbeno.opcgw.utils.common.exception;

public class GatewayRegistryGenericException extends GatewayRegistryException {

	public GatewayRegistryGenericException() {
		super();
	}

	public GatewayRegistryGenericException(int errorCode) {
		super(errorCode);
	}

}
