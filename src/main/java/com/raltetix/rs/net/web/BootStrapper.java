/*
 * Fetches start-up settings for a session from a web page and parses them into four section
 * holders. The constructor captures the base URL from GateInfo. load then sends the key and type
 * as a query and checks RETCODE. For each of the GENERAL, PATHS, CONNECTINFO and SETTINGS tags it
 * finds, it creates the matching holder and fills it by reading tags from that position. A section
 * that is not found leaves its public field null, so callers must check each field before use.
 * ConnectionInfo.connect reads connectInfo from here, so load has to succeed first.
 */
package com.raltetix.rs.net.web;

import com.raltetix.rs.util.ParamMap;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import errors.ServerException;

public class BootStrapper {

	/**
	 * Holder for the GENERAL section. It is an inner, non-static class, so each instance belongs
	 * to a BootStrapper, and only load creates one.
	 */
	class GeneralSettings
	{
		String updateGroup					= null;
		String serverAddress				= null;
		int serverPort						= 0;
		String workDir						= null;
		boolean allowNewUpdate				= false;


		@Override
		public String toString() {
			// Builds one "label = value" line per field, joined by newlines with no trailing
			// newline. StringBuilder.append(String) prints a null field as "null".
			StringBuilder buffer = new StringBuilder();
			buffer.append("General.updateGroup\t\t= "		);	buffer.append(updateGroup);			buffer.append("\n");
			buffer.append("General.updateServerAddress= "	);	buffer.append(serverAddress);		buffer.append("\n");
			buffer.append("General.updateServerPort   = "	);	buffer.append(Integer.toString(serverPort));	buffer.append("\n");
			buffer.append("General.updateWorkFolder   = "	);	buffer.append(workDir);				buffer.append("\n");
			buffer.append("General.isAllNewUpdate     = "	);	buffer.append((allowNewUpdate == true) ? "true" : "false");

			return buffer.toString();
		}
	}

	class PathSettings
	{
		String installDir = null;

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append("Paths.installFolder        = "); buffer.append(installDir);

			return buffer.toString();
		}
	}

	/**
	 * Holder for the CONNECTINFO section. productType is not read from the response; load derives
	 * it from the productKey text.
	 */
	class ConnectInfo
	{
		int applicationType			= 0;
		String roomId				= null;
		String agentId				= null;
		String guid					= null;
		String productKey			= null;
		int productType				= 0;
		String sessionServerAddress = null;
		int sessionServerPort 		= 0;
		String updateServerAddress  = null;
		int updateServerPort		= 0;
		String initPageUrl			= null;
		String connectPageUrl		= null;
		String reconnectPageUrl     = null;
		
		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append("ConnectInfo.applicationType      = "); buffer.append(Integer.toString(applicationType)); buffer.append("\n");
			buffer.append("ConnectInfo.roomId               = "); buffer.append(roomId);							buffer.append("\n");
			buffer.append("ConnectInfo.agentId              = "); buffer.append(agentId);							buffer.append("\n");
			buffer.append("ConnectInfo.guid                 = "); buffer.append(guid);		  					buffer.append("\n");
			buffer.append("ConnectInfo.productKey           = "); buffer.append(productKey);						buffer.append("\n");
			buffer.append("ConnectInfo.prodyctType          = "); buffer.append(Integer.toString(productType));	buffer.append("\n");
			buffer.append("ConnectInfo.sessionServerAddress = "); buffer.append(sessionServerAddress);				buffer.append("\n");
			buffer.append("ConnectInfo.sessionServerPort    = "); buffer.append(Integer.toString(sessionServerPort));			buffer.append("\n");
			buffer.append("ConnectInfo.updateServerAddress  = "); buffer.append(updateServerAddress);				buffer.append("\n");
			buffer.append("ConnectInfo.updateServerPort     = "); buffer.append(Integer.toString(updateServerPort));			buffer.append("\n");
			buffer.append("ConnectInfo.initPageURL          = "); buffer.append(initPageUrl);						buffer.append("\n");
			buffer.append("ConnectInfo.connectPageURL       = "); buffer.append(connectPageUrl);					buffer.append("\n");
			buffer.append("ConnectInfo.reconnectPageURL     = "); buffer.append(reconnectPageUrl);

			return buffer.toString();
		}
	}

	/**
	 * Holder for the SETTINGS section. Both flags are true only when the response value is exactly
	 * 1.
	 */
	class SettingsInfo
	{
		String productCode			= null;
		boolean agentLogFileRecord	= false;
		boolean hostLogFileRecord   = false;

		@Override
		public String toString() {
			StringBuilder buffer = new StringBuilder();
			buffer.append("Settings.productCode          = "); buffer.append(productCode); 	buffer.append("\n");
			buffer.append("Settings.isAgentLogFileRecord = "); buffer.append((agentLogFileRecord == true) ? "true" : "false"); buffer.append("\n");
			buffer.append("Settings.isHostLogFileRecord  = "); buffer.append((hostLogFileRecord == true) ? "true" : "false");

			return buffer.toString();
		}
	}


	private final String tag		= "BootStrapper";
	private String baseUrl			= null;

	/**
	 * Sent as the "key" and "type" query parameters of the bootstrap request.
	 */
	private String code = null;
	private int type	= 0;

	/**
	 * Last RETCODE read by load; only 100 lets parsing go on.
	 */
	private int returnCode	= 0;
	/**
	 * Gates the info logs; while it is true, each parsed section is logged with its toString.
	 */
	private boolean debug	= true;

	/**
	 * Set by load. Each field stays null when its tag is missing, or when load throws before
	 * reaching that section. Sections parsed before a later failure keep their values.
	 */
	public GeneralSettings generalSettings	= null;
	public PathSettings pathSettings		= null;
	public ConnectInfo connectInfo			= null;
	public SettingsInfo settingsInfo		= null;


	/**
	 * Values given to ConnectInfo.productType from the PRODUCTKEY text.
	 */
	public int typeCall		= 0;
	public int typeHelp		= 1;
	public int typeSale		= 2;

	/**
	 * Status constants that are separate from the RETCODE value 100 that load tests.
	 */
	public int codeOk			= 200;
	public int codeNeedUpdate	= 201;
	public int codeError		= 202;


	/**
	 * The base URL is read once here, so a later change in GateInfo does not reach this instance.
	 */
	public BootStrapper(String code, int type)
	{
		this.code = code;
		this.type = type;
		baseUrl = GateInfo.getInstance().getBaseUrl();
	}


	/**
	 * Must run before the section fields are read. It throws ServerException with code 20010 on an
	 * empty response, a RETCODE other than 100, or an exception raised while parsing.
	 */
	public void load() throws ServerException
	{
		WebQueryClient webClient = new WebQueryClient();
		ParamMap pMap	= new ParamMap();
		
		if( debug )
			RemoteCallLogger.info(tag, "code : " + code);

		pMap.clear();

		try {
			pMap.put("key", code);
			pMap.put("type", type);

			// The page name is appended directly with no separator added, so baseUrl must already
			// end with "/".
			String response = webClient.requestQuery(baseUrl + "BootStrapper.aspx", pMap.toQueryString());
			if( response == "" ) throw new ServerException(this, 20010, null);

			// 결과 처리
			returnCode = NetUtil.readInt(response, "RETCODE");
			// Any RETCODE other than 100 stops load before any section is parsed, so all four
			// holders keep their previous values.
			if( returnCode != 100 ) throw new ServerException(this, 20010, null);

			int sectionPos = 0;

			// GENERAL
			sectionPos = NetUtil.findTag(response, "GENERAL", 0);
			// Only a positive position counts as found. Each section is searched from offset 0 on
			// its own, so section order in the response does not matter. The position is then the
			// starting point for every lookup in that section.
			if( sectionPos > 0 ) {
				generalSettings = new GeneralSettings();

				generalSettings.updateGroup   = NetUtil.getString(response, "UPDATEGROUP", sectionPos);
				generalSettings.serverAddress = NetUtil.getString(response, "SVRADDR", sectionPos);
				generalSettings.serverPort    = NetUtil.getInt(response, "SVRPORT", sectionPos);
				generalSettings.workDir       = NetUtil.getString(response, "WORKDIR", sectionPos);
				// Only the value 1 maps to true; 0, 2 or any other number gives false.
				generalSettings.allowNewUpdate= (NetUtil.getInt(response, "ALLOWNEWUPDATE", sectionPos) == 1) ? true : false;
				
				if( debug )
					RemoteCallLogger.info(tag, generalSettings.toString());
			}

			// PATHS
			sectionPos = NetUtil.findTag(response, "PATHS", 0);
			if( sectionPos > 0 ) {
				pathSettings = new PathSettings();

				pathSettings.installDir = NetUtil.getString(response, "INSTALLDIR", sectionPos);

				if( debug )
					RemoteCallLogger.info(tag, pathSettings.toString());
			}

			// ConnectInfo
			sectionPos = NetUtil.findTag(response, "CONNECTINFO", 0);
			if( sectionPos > 0 ) {
				connectInfo = new ConnectInfo();

				connectInfo.applicationType      = NetUtil.getInt(response, "APPLICATIONTYPE", sectionPos);
				connectInfo.roomId               = NetUtil.getString(response, "ROOM_ID", sectionPos);
				connectInfo.agentId              = NetUtil.getString(response, "AGENTID", sectionPos);
				connectInfo.guid                 = NetUtil.getString(response, "GUID", sectionPos);
				connectInfo.productKey           = NetUtil.getString(response, "PRODUCTKEY", sectionPos);

				// Starts as typeCall, so a key that matches none of the three texts ends as 0.
				// compareTo is case-sensitive, so "rsale" also gives 0 while "RSALE" gives 2.
				connectInfo.productType          = typeCall;
				if( connectInfo.productKey.compareTo("RCALL") == 0 ) {
					connectInfo.productType = typeCall;
				} else if( connectInfo.productKey.compareTo("RSALE") == 0 ) {
					connectInfo.productType = typeSale;
				} else if( connectInfo.productKey.compareTo("RHELP") == 0 ) {
					connectInfo.productType = typeHelp;
				}
				// The server addresses and page URLs are stored as sent; only ConnectionInfo
				// decodes anything, and it does so on its own fields.
				connectInfo.sessionServerAddress = NetUtil.getString(response, "SESSIONSVR", sectionPos);
				connectInfo.sessionServerPort    = NetUtil.getInt(response, "SESSIONPORT", sectionPos);
				connectInfo.updateServerAddress  = NetUtil.getString(response, "UPDATESVR", sectionPos);
				connectInfo.updateServerPort     = NetUtil.getInt(response, "UPDATEPORT", sectionPos);
				connectInfo.initPageUrl          = NetUtil.getString(response, "URL_INITPAGE", sectionPos);
				connectInfo.connectPageUrl		 = NetUtil.getString(response, "URL_CONNECTPAGE", sectionPos);
				connectInfo.reconnectPageUrl     = NetUtil.getString(response, "URL_RECONNECTPAGE", sectionPos);

				if( debug )
					RemoteCallLogger.info(tag, connectInfo.toString());
			}

			// Settings
			sectionPos = NetUtil.findTag(response, "SETTINGS", 0);
			if( sectionPos > 0 ) {
				settingsInfo = new SettingsInfo();

				settingsInfo.productCode        = NetUtil.getString(response, "PRODUCTCODE", sectionPos);
				settingsInfo.agentLogFileRecord = (NetUtil.getInt(response, "AGENTLOGFILERECORD", sectionPos) == 1) ? true : false;
				settingsInfo.hostLogFileRecord  = (NetUtil.getInt(response, "HOSTLOGFILERECORD", sectionPos) == 1) ? true : false;

				if( debug )
					RemoteCallLogger.info(tag, settingsInfo.toString());
			}

		} catch (Exception e) {
			// Exceptions raised inside the block are wrapped with code 20010, and the original is
			// kept as the cause.
			throw new ServerException(this, 20010, e);
		}
	}
}
