package com.garbeno.opcgw.utils;

/**
 * Body of an error reply: one status text.
 */
public class ErrorStatus {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
