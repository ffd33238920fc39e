package com.garbeno.opcgw.utils;

import java.util.concurrent.CountDownLatch;

/**
 * Session watcher of a ZKConnection: keeps its connected status and releases the connect wait.
 */
public class ZKConnectionWatcher extends ConnectionWatcher {

	public ZKConnectionWatcher(CountDownLatch signal, ZKConnection owner) {
		super(signal, owner::setStatus);
	}
}
