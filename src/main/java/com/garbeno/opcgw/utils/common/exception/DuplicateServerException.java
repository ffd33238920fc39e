/*
 * A GatewayRegistryException subtype; both constructors only forward to its parent.
 */
package com.garbeno.opcgw.utils.common.exception;

public class DuplicateServerException extends GatewayRegistryException {

	public DuplicateServerException() {
		super();
	}

	public DuplicateServerException(int errorCode) {
		super(errorCode);
	}

}
