/*
 * A lazily created singleton whose getServerInfo returns GateInfo's session URL and ignores its
 * gate argument. It also logs whether the alternate domain or the default host is in use, based on
 * GateInfo.useAltAddress.
 */
package com.raltetix.rs.net.web;

import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.util.RemoteCallLogger;

import errors.ServerException;

public class Gateway {

	private final String tag = "Gateway";
	
	static private Gateway instance = null;
	
	static public Gateway getInstance()
	{
		if( instance == null )
			instance = new Gateway();
		return instance;
	}
	
	private Gateway()
	{
		
	}
	
	public String getServerInfo(String gate) throws ServerException
	{	
		String retAddr = null;
		
		retAddr = GateInfo.getInstance().getSessionUrl();
		RemoteCallLogger.info(tag, "serverType : " + ((GateInfo.useAltAddress == true) ? AppConfig.domain : AppConfig.host));
		
		return retAddr;
	}
}
