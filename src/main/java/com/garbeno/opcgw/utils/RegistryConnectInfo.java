package com.garbeno.opcgw.utils;

/**
 * Connect string and digest credentials of the configuration registry.
 */
public class RegistryConnectInfo {

	private String connectString;
	private String userName;
	private String userPassword;

	public String getConnectString() {
		return connectString;
	}

	public void setConnectString(String connectString) {
		this.connectString = connectString;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * True when there is no connect string to connect to.
	 */
	public boolean isEmpty() {
		return connectString == null || connectString.isEmpty();
	}
}
