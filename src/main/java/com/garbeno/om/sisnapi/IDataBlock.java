package com.garbeno.om.sisnapi;

import com.garbeno.common.common.CSSException;

/**
 * A structure that encodes itself into a Packet and decodes itself from one.
 */
public interface IDataBlock
{
	void addEncoded(Packet p) throws CSSException;

	void getDecoded(Packet p) throws CSSException;
}
