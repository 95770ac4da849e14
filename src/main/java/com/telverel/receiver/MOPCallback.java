/*
 * Events the receiver reports to its current handler: playback start and stop, readiness, init
 * failure, login, logout and resolution changes.
 */
package com.telverel.receiver;

public interface MOPCallback
{
		public void onStartPlayImage(int _inputType, int nPrimaryKey);
		public void onStopPlayImage(int nPrimaryKey);
		public void onReceiverReady();
		public void onReceiverInitFail();
		public void onLogin(int _ownerKey, int _clientType, int osVersion);
		public void onLogout();
		public boolean resetResolution(int _newWidth, int _newHeight, int _method);
}
