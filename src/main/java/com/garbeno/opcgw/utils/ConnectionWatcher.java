package com.garbeno.opcgw.utils;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;

/**
 * Session watcher of a RegCallBckNtfy (or, through ZKConnectionWatcher, of a ZKConnection): keeps
 * its connected status and releases the connect wait.
 */
public class ConnectionWatcher implements Watcher {

	private CountDownLatch m_signal;
	private Consumer<Boolean> m_status;

	public ConnectionWatcher(CountDownLatch signal, RegCallBckNtfy owner) {
		this(signal, owner::setStatus);
	}

	/**
	 * @param status sets the owner's connected status
	 */
	protected ConnectionWatcher(CountDownLatch signal, Consumer<Boolean> status) {
		m_signal = signal;
		m_status = status;
	}

	@Override
	public void process(WatchedEvent event) {
		// Node events also arrive here through watches set with "true"; only session states count.
		if (event.getType() != Event.EventType.None)
			return;
		switch (event.getState()) {
			case SyncConnected:
				// The status is set before the latch opens, because connect checks it right after.
				m_status.accept(true);
				m_signal.countDown();
				break;
			case Disconnected:
			case Expired:
			case Closed:
				m_status.accept(false);
				break;
			default:
				break;
		}
	}
}
