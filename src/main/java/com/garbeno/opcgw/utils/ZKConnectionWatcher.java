package com.garbeno.opcgw.utils;

import java.util.concurrent.CountDownLatch;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * Session watcher of a ZKConnection: keeps its connected status and releases the connect wait.
 */
public class ZKConnectionWatcher implements Watcher {

	private CountDownLatch m_signal;
	private ZKConnection m_owner;

	public ZKConnectionWatcher(CountDownLatch signal, ZKConnection owner) {
		m_signal = signal;
		m_owner = owner;
	}

	@Override
	public void process(WatchedEvent event) {
		// Node events also arrive here through watches set with "true"; only session states count.
		if (event.getType() != Event.EventType.None)
			return;
		switch (event.getState()) {
			case SyncConnected:
				// The status is set before the latch opens, because connect checks it right after.
				m_owner.setStatus(true);
				m_signal.countDown();
				break;
			case Disconnected:
			case Expired:
			case Closed:
				m_owner.setStatus(false);
				break;
			default:
				break;
		}
	}
}
