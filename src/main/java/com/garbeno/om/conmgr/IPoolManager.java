package com.garbeno.om.conmgr;

/**
 * Keeper of connection pools; a pool whose connections have all died drops itself through it.
 */
public interface IPoolManager
{
	void remove(ConnectionPool pool);
}
