/*
 * Wraps a VtiHeaderInfo and forwards each getter and setter to it, so changes made through this
 * view land on the header object that VtiUserExit.setHeaderInfo received. Some names differ from
 * the wrapped methods: remote host address and name map to getRemoteAddress and getRemoteHostname,
 * and the user password accessors reuse the password ones.
 */
package au.com.velvaza.vti;

public class VtiUserExitHeaderInfo {
	private VtiHeaderInfo headerInfo;

	VtiUserExitHeaderInfo(VtiHeaderInfo headerInfo) {
		this.headerInfo = headerInfo;
	}

	public final String getActionCode() {
		return headerInfo.getActionCode();
	}

	public final int getApplicationNumber() {
		return headerInfo.getApplicationNumber();
	}

	public final int getDeviceNumber() {
		return headerInfo.getDeviceNumber();
	}

	public final String getFunctionId() {
		return headerInfo.getFunctionId();
	}

	public final String getNextFunctionId() {
		return headerInfo.getNextFunctionId();
	}

	/**
	 * getUserPassword and setUserPassword call through to this pair, so both names read and write
	 * the same header value.
	 */
	public final String getPassword() {
		return headerInfo.getPassword();
	}

	/**
	 * Maps to the wrapped object's getRemoteAddress; setRemoteHostAddress maps to setRemoteAddress
	 * in the same way.
	 */
	public final String getRemoteHostAddress() {
		return headerInfo.getRemoteAddress();
	}
	
	public final String getRemoteHostName() {
		return headerInfo.getRemoteHostname();
	}

	public final String getTitle() {
		return headerInfo.getTitle();
	}

	public final String getUserId() {
		return headerInfo.getUserId();
	}

	public final String getUserPassword() {
		return getPassword();
	}

	public final int getVersionNumber() {
		return headerInfo.getVersionNumber();
	}

	public final String getWerks() {
		return headerInfo.getWerks();
	}

	public final String getWorkArea() {
		return headerInfo.getWorkArea();
	}

	/**
	 * Setters cover the editable header values; application number, function id and version number
	 * can only be read through this view.
	 */
	public final void setActionCode(String actionCode) {
		headerInfo.setActionCode(actionCode);
	}

	public final void setDeviceNumber(int deviceNumber) {
		headerInfo.setDeviceNumber(deviceNumber);
	}

	public final void setNextFunctionId(String nextFunctionId) {
		headerInfo.setNextFunctionId(nextFunctionId);
	}

	public final void setPassword(String password) {
		headerInfo.setPassword(password);
	}

	public final void setRemoteHostAddress(String remoteHostAddress) {
		headerInfo.setRemoteAddress(remoteHostAddress);
	}

	public final void setRemoteHostName(String remoteHostName) {
		headerInfo.setRemoteHostname(remoteHostName);
	}

	public final void setTitle(String title) {
		headerInfo.setTitle(title);
	}

	public final void setUserId(String userId) {
		headerInfo.setUserId(userId);
	}

	public final void setUserPassword(String userPassword) {
		setPassword(userPassword);
	}

	public final void setWerks(String werks) {
		headerInfo.setWerks(werks);
	}

	public final void setWorkArea(String workArea) {
		headerInfo.setWorkArea(workArea);
	}
}
