/*
 * Reuses the file socket client, but after the parent constructor runs it switches to the cloud
 * port and the cloud root directory.
 */
package com.teltario.wifi.go.wi_cloud.socket;

import com.teltario.wifi.go.main.globalVariable.globalVariable;
import com.teltario.wifi.go.main.socket.WGSktCollection;
import com.teltario.wifi.go.wi_file.socket.WGSktClientFile;

public class WGSktClientCloud extends WGSktClientFile 
{
	public WGSktClientCloud()
	{
		super();

		iServerPort = WGSktCollection.getInstance().iCloudPort;
		strRootDir = globalVariable.getInstance().GetCloudDir();
	}
}
