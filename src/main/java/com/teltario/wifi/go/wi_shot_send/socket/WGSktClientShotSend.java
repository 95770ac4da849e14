/*
 * Configures a file socket client with the shot-send port and the shot-send directory as its root.
 */
package com.teltario.wifi.go.wi_shot_send.socket;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;

public class WGSktClientShotSend extends WGSktClientFile
{
	public WGSktClientShotSend()
	{
		super();
		
		// Both assignments run after super(), so they override whatever the parent constructor
		// set.
		iServerPort = WGSktCollection.getInstance().iShotSendPort;
		strRootDir = globalVariable.getInstance().GetShotSendDir();		
	}
	
}
