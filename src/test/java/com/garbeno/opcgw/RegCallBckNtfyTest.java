/*
 * Checks that RegCallBckNtfy hands registry changes to its callback, which queues each one as an
 * "event path" string for expect to find. ZKConfigOperations makes the changes. Each watched node
 * exists before it is registered, because registering a missing path throws ConfigNodeNotExists.
 * After reset, close and reconnect, /N is registered again before its next change is expected.
 */
package com.garbeno.opcgw;

import static com.garbeno.opcgw.utils.ConfigNotify.ConfigEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garbeno.opcgw.utils.ConfigNodeNotExists;
import com.garbeno.opcgw.utils.ConfigNotify.ConfigEvent;
import com.garbeno.opcgw.utils.RegCallBckNtfy;
import com.garbeno.opcgw.utils.ZKConfigOperations;
import com.garbeno.stubs.gateway.GatewayStandIn;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RegCallBckNtfyTest {

	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

	/** Waits at most 10 s for the event, skipping others. */
	void expect(String path, ConfigEvent e) throws InterruptedException {
		// The deadline is fixed once, so skipping unrelated events never stretches the wait past
		// 10 s in total.
		long end = System.currentTimeMillis() + 10000;
		String want = e + " " + path, got;
		do {
			// Math.max keeps the timeout at least 1 ms. When the deadline passed 30 ms ago the raw
			// value is -30, so poll waits 1 ms and gives null if the queue is empty.
			got = events.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
		} while (got != null && !got.equals(want));
		// A null here means the time ran out, and the failure shows the wanted string.
		assertEquals(want, got);
	}

	@Test
	void notifiesNodeChildrenAndTreeChangesAndRecoversAfterClose() throws Exception {
		GatewayStandIn gw = Fixture.start();
		ZKConfigOperations ops = new ZKConfigOperations(gw.getZkConnect(), GatewayStandIn.ZKUSER, GatewayStandIn.ZKPASSWORD);
		assertThrows(IOException.class, () -> new RegCallBckNtfy("http://" + gw.getHttpConnect() + "/siebel/v1.0/none", null));
		RegCallBckNtfy r = new RegCallBckNtfy("http://" + gw.getHttpConnect() + "/siebel/v1.0/cloudgateway",
				(p, e) -> events.add(e + " " + p));
		ops.create("/N", "0");
		ops.create("/C", "");
		ops.create("/T", "");
		r.registerCallbackNode("/N");
		r.registerCallbackChildren("/C");
		r.registerCallbackTree("/T");
		assertThrows(ConfigNodeNotExists.class, () -> r.registerCallback("/none"));

		ops.update("/N", "1");
		expect("/N", EVENT_CHANGE_DATA);
		ops.create("/C/x", "");
		expect("/C", EVENT_CHANGE_CHILDREN);
		ops.create("/T/a", "");
		// A change under a tree is reported on the tree's root as a children change.
		expect("/T", EVENT_CHANGE_CHILDREN);
		// The new child was taken into the tree.
		ops.update("/T/a", "1");
		expect("/T/a", EVENT_CHANGE_DATA);
		ops.delete("/T/a");
		expect("/T/a", EVENT_DELETE);
		// A sibling whose name starts with the tree's name is a tree of its own.
		ops.create("/T2", "");
		r.registerCallbackTree("/T2");
		ops.create("/T2/a", "");
		expect("/T2", EVENT_CHANGE_CHILDREN);

		r.ResetAll();
		expect("All", EVENT_RESET_ALL);
		r.close();
		assertTrue(r.reConnect());
		r.registerCallbackNode("/N");
		ops.update("/N", "2");
		expect("/N", EVENT_CHANGE_DATA);

		r.getZKHandle(null);
		// The handle taken after reconnecting reads 2, the value written by the last update.
		assertEquals("2", r.getZkop().read("/N"));
	}
}
