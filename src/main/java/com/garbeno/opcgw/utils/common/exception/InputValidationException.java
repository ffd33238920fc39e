/*
 * A GatewayRegistryException subtype; both constructors only forward to its parent.
 */
package com.garbeno.opcgw.utils.common.exception;

public class InputValidationException extends GatewayRegistryException {

	public InputValidationException() {
		super();
	}

	public InputValidationException(int errorCode) {
		super(errorCode);
	}

}
