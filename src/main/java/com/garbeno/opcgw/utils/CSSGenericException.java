/*
 * Exception holding the message given to its constructor, returned by geterrmsg; the no-argument
 * form leaves it null.
 */
package com.garbeno.opcgw.utils;

import com.garbeno.common.common.CSSException;

public class CSSGenericException extends CSSException{
	private ErrorStatus er = new ErrorStatus();
	private	String m_errmsg;
	public CSSGenericException() {}
	public CSSGenericException(String errormsg)
	{
		m_errmsg = errormsg;
	}	
	public String geterrmsg()
	{
	return m_errmsg;
	}
}
