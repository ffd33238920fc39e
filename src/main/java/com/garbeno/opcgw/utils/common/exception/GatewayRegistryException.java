/*
 * Parent of the gateway registry exceptions; both constructors just forward to CSSException,
 * either without arguments or with an int error code.
 */
package com.garbeno.opcgw.utils.common.exception;

import com.garbeno.common.common.CSSException;

public class GatewayRegistryException extends CSSException {

	public GatewayRegistryException() {
		super();
	}

	public GatewayRegistryException(int errorCode) {
		super(errorCode);
	}

}
