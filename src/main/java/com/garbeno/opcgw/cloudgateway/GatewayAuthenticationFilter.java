package com.garbeno.opcgw.cloudgateway;

import java.net.URI;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

/**
 * Request filter of the gateway's web application. It records the host and port under which the
 * gateway was last reached, so that the gateway can name itself.
 */
@Provider
public class GatewayAuthenticationFilter implements ContainerRequestFilter {

	private static volatile String m_reqHostname;
	private static volatile String m_reqHostport;

	@Override
	public void filter(ContainerRequestContext requestContext) {
		URI uri = requestContext.getUriInfo().getRequestUri();
		m_reqHostname = uri.getHost();
		m_reqHostport = String.valueOf(uri.getPort());
	}

	public static String getReqHostname() {
		return m_reqHostname;
	}

	public static String getReqHostport() {
		return m_reqHostport;
	}
}
