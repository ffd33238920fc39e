package com.garbeno.opcgw.utils;

/**
 * Receiver of the change notifications registered through RegCallBckNtfy.
 */
public interface ConfigNotify {

	public enum ConfigEvent {
		EVENT_CHANGE_DATA, EVENT_CHANGE_CHILDREN, EVENT_DELETE, EVENT_SPURIOUS, EVENT_RESET, EVENT_RESET_ALL
	}

	public void process(String path, ConfigEvent event);
}
