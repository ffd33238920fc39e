package com.garbeno.om.sisnapi;

/**
 * Unchecked: an argument of the wrong type, or a received argument that cannot be decoded.
 */
public class ArgException extends RuntimeException
{
	public ArgException(String msg)
	{
		super(msg);
	}
}
