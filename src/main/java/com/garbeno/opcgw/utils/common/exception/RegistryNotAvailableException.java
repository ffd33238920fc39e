/*
 * A GatewayRegistryException subtype whose constructors forward nothing or an error code.
 */
package com.garbeno.opcgw.utils.common.exception;

public class RegistryNotAvailableException extends GatewayRegistryException {

	public RegistryNotAvailableException() {
		super();
	}

	public RegistryNotAvailableException(int errorCode) {
		super(errorCode);
	}

}
