/*
 * Asks the connect page for vhub and viewer connection details, keeps them in public fields, and
 * passes them to RemoteCallOptions.sendOptions. connect builds its request from a loaded
 * BootStrapper's connectInfo. reconnect instead uses ids saved in the "reconnect.info" preferences
 * and the URL kept in state.AppState.connectUrl. Both parse the CONNECTIONINFO section and apply
 * the config options through GateInfo. When sendOptions returns true, both publish the session key
 * and ids to ConnManager's static fields. At the end of a reconnect that raises no exception, the
 * saved preferences are emptied.
 */
package com.raltetix.rs.net.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.raltetix.rs.sysinfo.SystemInfo;
import com.raltetix.rs.util.ParamMap;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.RemoteCallLogger;
import com.raltetix.rs.util.RootChecker;

import errors.ServerException;

public class ConnectionInfo {

	private final String tag		= "ConnectionInfo";
	
	/**
	 * These are static, so all instances share them; each connect or reconnect overwrites viewerId
	 * and viewerName for every instance.
	 */
	public static String hostId;
	public static String viewerId;
	public static String viewerName;

	/**
	 * Filled from the CONNECTIONINFO section. When that section is missing, these fields keep
	 * their defaults or values from an earlier call.
	 */
	public String vhubAddr;
	public String vhubIp;
	public int vhubPort				= 0;

	public String viewerAddr;
	public String viewerIp;
	public int viewerPort			= 0;

	public String playerSetupExe;

	public String endMsgUrl;
	public String endLinkUrl;
	public String closeSessionPageUrl;
	public String customChatUrl;

	public int guideDlgType			= 0;
	public int guideNotMin			= 0;

	public int statusCode			= 0;

	public int ctrlCode				= 0;

	/**
	 * Each flag is true only when its response value is exactly 1.
	 */
	public boolean localRecord		= false;
	public boolean uninstall		= false;
	public boolean afterAgree		= false;
	public boolean ctrlMsgHide		= false;
	public boolean useSsl			= false;
	public boolean useCrc			= false;

	public	String updateServerAddr;
	public	int updateServerPort	= 0;
	public	String updateWorkDir;
	
	/**
	 * Passed unchanged to the options' encryptKey by both connect and reconnect. Nothing in this
	 * class assigns it, so it holds whatever a caller set, null by default.
	 */
	public String reserved;

	/**
	 * Stays empty until sendOptions returns true. It then holds the key from the options' store,
	 * which is also copied into ConnManager.reconnUrl.
	 */
	public String sessionKey		= "";

	private boolean debug			= true;
	private int returnCode			= 0;
	
	/**
	 * Null when the no-argument constructor is used. connect dereferences it, so only reconnect
	 * works on such an instance.
	 */
	private BootStrapper bootStrapper = null;
	
	/**
	 * Set only by reconnect, from the optional SSL_TYPE tag, and passed on as fsslMode; connect
	 * leaves it at its current value.
	 */
	public int sslType				= 0;

	public ConnectionInfo()
	{
		
	}

	public ConnectionInfo(BootStrapper bootStrapper)
	{
		this.bootStrapper = bootStrapper;
	}
	
	/**
	 * Turns each "%26" into "&" and leaves other escapes alone, so "a=1%26b=%20" becomes
	 * "a=1&b=%20". replaceAll treats its pattern as a regex, but "%26" holds no special
	 * characters, so it matches literally. A null input is returned as null.
	 */
	private String decodeAmpersand(String url)
	{
		if( url != null )
			url = url.replaceAll("%26", "&");
		return url;
	}
	
	/**
	 * Overwrites the same keys that reconnect reads, using empty strings and a timelife of 0.
	 * commit writes synchronously, so the next reconnect sees the cleared values.
	 */
	private void clearReconnectInfo()
	{
		SharedPreferences.Editor editor = NetUtil.context.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE).edit();
		editor.putString("connurl",	"");
		editor.putString("roomid",	"");
		editor.putString("agentid",	"");
		editor.putString("guid",	"");
		editor.putLong("timelife",	0);
		editor.commit();
	}
	
	/**
	 * Requires a BootStrapper whose load has filled connectInfo. It throws ServerException with
	 * code 20011 on an empty response, a RETCODE other than 100, or any exception in the block.
	 */
	public void connect() throws ServerException
	{
		WebQueryClient webClient = new WebQueryClient();
		ParamMap pMap	= new ParamMap();

		if( debug )
			RemoteCallLogger.info(tag, bootStrapper.connectInfo.connectPageUrl);
		
		String url = bootStrapper.connectInfo.connectPageUrl;
		// The device address is sent as customerlocaladdr, together with the MAC address and fixed
		// "Android" OS and PC names.
		String ip = SystemInfo.getIpAddress();

		pMap.clear();

		try {
			// Request Connection Information for RalteTix Viewer 
			pMap.put("room_id", bootStrapper.connectInfo.roomId);
			pMap.put("agentid", bootStrapper.connectInfo.agentId);
			pMap.put("guid", bootStrapper.connectInfo.guid);
			pMap.put("customerlocaladdr", ip);
			pMap.put("customermac", SystemInfo.getMacAddress());
			pMap.put("customeros", "Android");
			pMap.put("customerpcname", "Android");
			pMap.put("applicationtype", bootStrapper.connectInfo.applicationType);
			pMap.put("applicationtype", bootStrapper.connectInfo.applicationType);

			if( debug )
				RemoteCallLogger.info(tag, "param:" + pMap.toString());

			// The assignment inside the call stores the connect URL in shared state, and reconnect
			// later uses that as its default target.
			String response = webClient.requestQuery(state.AppState.connectUrl = url, pMap.toQueryString());
			if( TextUtils.isEmpty(response) ) throw new ServerException(this, 20011, null);

			// 결과 처리
			returnCode = NetUtil.readInt(response, "RETCODE");
			// RETCODE is read without a section offset, unlike the fields parsed below.
			if( returnCode != 100 ) throw new ServerException(this, 20011, null);

			int sectionPos = 0;

			sectionPos = NetUtil.findTag(response, "CONNECTIONINFO", 0);
			// A missing section ends connect without sending options, and sessionKey keeps its
			// previous value.
			if( sectionPos > 0 ) {
				vhubAddr     = NetUtil.getString(response, "VHUBADDR",		sectionPos);
				vhubIp		 = NetUtil.getString(response, "VHUBIP",		sectionPos);
				vhubPort     = NetUtil.getInt(response, "VHUBPORT",		sectionPos);
				
				viewerAddr   = NetUtil.getString(response, "VIEWERADDR",	sectionPos);
				viewerIp   = NetUtil.getString(response, "VIEWERIP",	sectionPos);
                // An empty or missing VIEWERIP falls back to VIEWERADDR, so viewerIp is set
                // whenever the address is.
                if(TextUtils.isEmpty(viewerIp)){
                    viewerIp = viewerAddr;
                }
				viewerPort   = NetUtil.getInt(response, "VIEWERPORT",	sectionPos);
				
				viewerId     = NetUtil.getString(response, "VIEWERID",		sectionPos);
				viewerName   = NetUtil.getString(response, "VIEWERNAME",	sectionPos);

				ctrlCode     = NetUtil.getInt(response, "CTRLCODE",		sectionPos);
				localRecord  = (NetUtil.getInt(response, "LOCALRECORD_CLIENT",	sectionPos) == 1) ? true : false;

				playerSetupExe = NetUtil.getString(response, "RSFXPLAYER_SETUPEXE",		sectionPos);

				guideDlgType = NetUtil.getInt(response, "GUIDEDLGTYPE",		sectionPos);
				guideNotMin  = NetUtil.getInt(response, "GUIDENOTMIN",		sectionPos);
				ctrlMsgHide  = (NetUtil.getInt(response, "CTRLMSGHIDE",		sectionPos) == 1) ? true : false;

				uninstall    = (NetUtil.getInt(response, "UNINSTALL",		sectionPos) == 1) ? true : false;

				// Ampersand decoding applies to the end-message, close-session and chat URLs, but
				// not to ENDLINKURL.
				endMsgUrl    = decodeAmpersand(NetUtil.getString(response, "URL_ENDMSG",			sectionPos));
				endLinkUrl   = NetUtil.getString(response, "ENDLINKURL",			sectionPos);
				closeSessionPageUrl  = decodeAmpersand( NetUtil.getString(response, "CLOSESESSIONPAGEURL",			sectionPos));
				customChatUrl= decodeAmpersand( NetUtil.getString(response, "CUSTOMCHATURL",			sectionPos));

				afterAgree   = (NetUtil.getInt(response, "AFTERAGREE",		sectionPos) == 1) ? true : false;

				useSsl	     = (NetUtil.getInt(response, "USESSL",			sectionPos) == 1) ? true : false;
				useCrc	     = (NetUtil.getInt(response, "USECRC",			sectionPos) == 1) ? true : false;

				updateServerAddr = NetUtil.getString(response, "UPDATESVRADDR",		sectionPos);
				updateServerPort = NetUtil.getInt(response, "UPDATESVRPORT",		sectionPos);
				updateWorkDir	 = NetUtil.getString(response, "UPDATEWORKDIR",		sectionPos);

				if( debug )
					RemoteCallLogger.info(tag, toString());

				// Copies the parsed values plus the bootstrap room id, guid and product type into
				// the options. The fixed values (no unicode, no auto proxy, engineMode 1, session
				// id 0, log recording on) match those used in reconnect.
				RemoteCallOptions rco = new RemoteCallOptions();

				// localRecord 	-> isAutoCAM( auto record )
				// 
				// RemoteControl Options 설정
				// 
				rco.isUnicode							= false;
				// Takes the number derived from PRODUCTKEY in BootStrapper.load, not the SETTINGS
				// product code text.
				rco.productCode							= bootStrapper.connectInfo.productType;
				rco.isAutoProxy							= false;
				rco.isDeleteAfterRemoteControl			= uninstall;

				rco.roomID 								= bootStrapper.connectInfo.roomId;
				rco.viewerID							= viewerId;
				rco.viewerName							= viewerName;
				rco.viewerGUID							= bootStrapper.connectInfo.guid;
				rco.viewerAddress						= viewerAddr;
				rco.viewerIP							= viewerIp;
				rco.viewerPort							= viewerPort;

				rco.vHubAddress							= vhubAddr;
				rco.vHubIP								= vhubIp;
				rco.vHubPort							= vhubPort;
				rco.isUseApproval						= afterAgree;

				// control code
				rco.controlCode			= ctrlCode;

				rco.isAutoCAM							= localRecord;

				rco.rsfxPlayerSetup						= playerSetupExe;
				rco.endMsgPageURL 						= endMsgUrl;
				rco.customEndPageURL						= endLinkUrl;
				rco.closeSessionPageURL						= closeSessionPageUrl;
				rco.customChatURL							= customChatUrl;
				rco.connectPageURL						= bootStrapper.connectInfo.connectPageUrl;
				rco.rebootReconnectPageURL				= bootStrapper.connectInfo.reconnectPageUrl;
				rco.guideDlgType							= guideDlgType;
				rco.guideDlgNotMin							= guideNotMin;
				// The boolean is turned into 1 or 0 because this option takes a number.
				rco.controlMsgHide						= (ctrlMsgHide) ? 1 : 0;
				rco.encryptKey							= reserved;

				rco.isUseSSL							= useSsl;
				rco.isUseCRC							= useCrc;

				// rsfengine type
				rco.engineMode							= 1;

				rco.updateServerAddress					= updateServerAddr;
				rco.updateServerPort				    = updateServerPort;
				rco.updateWorkDirectory					= updateWorkDir;

				rco.startSessionID						= 0;
				rco.isTerminalService					= false;

				rco.isLogFileRecord						= true;

				String configFunction = NetUtil.getString(response, "CONFIGFUNCTION",	sectionPos);
				String configOption = NetUtil.getString(response, "CONFIGOPTION",	sectionPos);
				// Config options are applied before sendOptions, whatever sendOptions later
				// returns.
				GateInfo.getInstance().applyConfigOptions( configFunction, configOption );

				// When this returns false, sessionKey and the ConnManager fields keep their
				// previous values.
				if( rco.sendOptions() == true ) {
					sessionKey = rco.store.getSessionKey();
					com.raltetix.rs.util.ConnManager.userId = bootStrapper.connectInfo.agentId; // agentid
					com.raltetix.rs.util.ConnManager.deviceId = bootStrapper.connectInfo.roomId; // room_id
					com.raltetix.rs.util.ConnManager.reconnUrl = sessionKey; // AgentSession Key 
				}

			}
		} catch (Exception e) {
			throw new ServerException(this, 20011, e);
		}
	}

	/**
	 * Does not use bootStrapper. It throws ServerException with code 20011 in the same cases as
	 * connect. A preference key that was never saved reads as an empty string, and that empty
	 * value is sent as is.
	 */
	public void reconnect() throws ServerException
	{
		RemoteCallLogger.info(tag, "requestReconnect");
		WebQueryClient webClient = new WebQueryClient();
		ParamMap pMap	= new ParamMap();
		
		String ip = SystemInfo.getIpAddress();

		pMap.clear();
		
		// reconnect info
		SharedPreferences pref = NetUtil.context.getSharedPreferences("reconnect.info", Context.MODE_PRIVATE);
		String reconnurl = pref.getString("connurl", "");
		String roomid = pref.getString("roomid", "");
		String agentid = pref.getString("agentid", "");
		String guid = pref.getString("guid", "");
		
		// The default target is the URL stored by the last connect or reconnect; a non-empty saved
		// connurl replaces it.
		String url = state.AppState.connectUrl;
		if( reconnurl.length() > 0 && !reconnurl.equals("") )
			url = reconnurl;
		
		try {
			// Request Connection Information for RalteTix Viewer 
			pMap.put("room_id", roomid);
			pMap.put("agentid", agentid);
			pMap.put("guid", guid);
			pMap.put("customerlocaladdr", ip);
			pMap.put("customermac", SystemInfo.getMacAddress());
			pMap.put("customeros", "Android");
			pMap.put("customerpcname", "Android");
			// applicationtype is fixed at 0 here, instead of the bootstrap value that connect
			// sends.
			pMap.put("applicationtype", 0);
			
			RemoteCallLogger.info(tag, "*********************************************************");
			RemoteCallLogger.info(tag, "**************** request on reConntion try **************");
			RemoteCallLogger.info(tag, "*********************************************************");
			RemoteCallLogger.info(tag, "room_id : "+roomid);
			RemoteCallLogger.info(tag, "agentid : "+agentid);
			RemoteCallLogger.info(tag, "guid    : "+guid);
			RemoteCallLogger.info(tag, "*********************************************************");
			
			
			// The chosen URL is stored before the request is made, so even a failed attempt
			// changes the default for the next call.
			state.AppState.connectUrl = url;
			
			String response = webClient.requestQuery(url, pMap.toQueryString());
			RemoteCallLogger.info(tag,  RootChecker.callerLocation() + "------TODO-------: "+(response!=null?response:".........null result"));
			if( TextUtils.isEmpty(response) ) throw new ServerException(this, 20011, null);

			// 결과 처리
			returnCode = NetUtil.getInt(response, "RETCODE", 0);
			if( returnCode != 100 ) throw new ServerException(this, 20011, null);

			int sectionPos = 0;

			sectionPos = NetUtil.findTag(response, "CONNECTIONINFO", 0);
			if( sectionPos > 0 ) {
				vhubAddr     = NetUtil.getString(response, "VHUBADDR",		sectionPos);
				vhubIp		 = NetUtil.getString(response, "VHUBIP",		sectionPos);
				vhubPort     = NetUtil.getInt(response, "VHUBPORT",		sectionPos);
				
				viewerAddr   = NetUtil.getString(response, "VIEWERADDR",	sectionPos);
				viewerIp     = NetUtil.getString(response, "VIEWERIP",	sectionPos);
                if(TextUtils.isEmpty(viewerIp)){
                    viewerIp = viewerAddr;
                }
				viewerPort   = NetUtil.getInt(response, "VIEWERPORT",	sectionPos);
				
				viewerId     = NetUtil.getString(response, "VIEWERID",		sectionPos);
				viewerName   = NetUtil.getString(response, "VIEWERNAME",	sectionPos);

				ctrlCode     = NetUtil.getInt(response, "CTRLCODE",		sectionPos);
				localRecord  = (NetUtil.getInt(response, "LOCALRECORD_CLIENT",	sectionPos) == 1) ? true : false;

				playerSetupExe = NetUtil.getString(response, "RSFXPLAYER_SETUPEXE",		sectionPos);

				guideDlgType = NetUtil.getInt(response, "GUIDEDLGTYPE",		sectionPos);
				guideNotMin  = NetUtil.getInt(response, "GUIDENOTMIN",		sectionPos);
				ctrlMsgHide  = (NetUtil.getInt(response, "CTRLMSGHIDE",		sectionPos) == 1) ? true : false;

				uninstall    = (NetUtil.getInt(response, "UNINSTALL",		sectionPos) == 1) ? true : false;

				endMsgUrl    = decodeAmpersand(NetUtil.getString(response, "URL_ENDMSG",			sectionPos));
				endLinkUrl   = NetUtil.getString(response, "ENDLINKURL",			sectionPos);
				closeSessionPageUrl  = decodeAmpersand(NetUtil.getString(response, "CLOSESESSIONPAGEURL",			sectionPos));
				customChatUrl= decodeAmpersand( NetUtil.getString(response, "CUSTOMCHATURL",			sectionPos));

				afterAgree   = (NetUtil.getInt(response, "AFTERAGREE",		sectionPos) == 1) ? true : false;

				useSsl	     = (NetUtil.getInt(response, "USESSL",			sectionPos) == 1) ? true : false;
				useCrc	     = (NetUtil.getInt(response, "USECRC",			sectionPos) == 1) ? true : false;

				updateServerAddr = NetUtil.getString(response, "UPDATESVRADDR",		sectionPos);
				updateServerPort = NetUtil.getInt(response, "UPDATESVRPORT",		sectionPos);
				updateWorkDir	 = NetUtil.getString(response, "UPDATEWORKDIR",		sectionPos);

				// SSL_TYPE is optional; fall back to 0 when it cannot be read
				try{
					sslType		 = NetUtil.getInt(response, "SSL_TYPE",		sectionPos);
				}catch(Exception e){
					RemoteCallLogger.warn(tag, Log.getStackTraceString(e));
					sslType		 = 0;
				}
				RemoteCallLogger.info(tag, "r.s. : "+sslType);
				
				// Fills the options the same way as connect, but takes the room id and guid from
				// the saved preferences instead of the bootstrap data.
				RemoteCallOptions rco = new RemoteCallOptions();

				// localRecord 	-> isAutoCAM( auto record )
				// 
				// RemoteControl Options 설정
				// 
				rco.isUnicode							= false;
				// productCode is fixed at 0 because no bootstrap product type is available on this
				// path.
				rco.productCode							= 0;
				rco.isAutoProxy							= false;
				rco.isDeleteAfterRemoteControl			= uninstall;

				rco.roomID 								= roomid;
				rco.viewerID							= viewerId;
				rco.viewerName							= viewerName;
				rco.viewerGUID							= guid;
				rco.viewerAddress						= viewerAddr;
				rco.viewerIP							= viewerIp;
				rco.viewerPort							= viewerPort;

				rco.vHubAddress							= vhubAddr;
				rco.vHubIP								= vhubIp;
				rco.vHubPort							= vhubPort;
				rco.isUseApproval						= afterAgree;

				// control code
				rco.controlCode			= ctrlCode;

				rco.isAutoCAM							= localRecord;

				rco.rsfxPlayerSetup						= playerSetupExe;
				rco.endMsgPageURL 						= endMsgUrl;
				rco.customEndPageURL					= endLinkUrl;
				rco.closeSessionPageURL					= closeSessionPageUrl;
				rco.customChatURL						= customChatUrl;
				// connectPageURL is the URL this request actually used, and the reboot reconnect
				// page is left empty.
				rco.connectPageURL						= url;
				rco.rebootReconnectPageURL				= "";
				rco.guideDlgType						= guideDlgType;
				rco.guideDlgNotMin							= guideNotMin;
				rco.controlMsgHide					= (ctrlMsgHide) ? 1 : 0;
				rco.encryptKey							= reserved;


				rco.isUseSSL							= useSsl;
				rco.isUseCRC							= useCrc;

				// rsfengine type
				rco.engineMode							= 1;

				rco.updateServerAddress					= updateServerAddr;
				rco.updateServerPort				    = updateServerPort;
				rco.updateWorkDirectory					= updateWorkDir;

				rco.startSessionID						= 0;
				rco.isTerminalService					= false;

				rco.isLogFileRecord						= true;
				// Takes the SSL_TYPE value read above, or 0 when that value could not be read.
				rco.fsslMode								= sslType;
				
				String configFunction = NetUtil.getString(response, "CONFIGFUNCTION",	sectionPos);
				String configOption = NetUtil.getString(response, "CONFIGOPTION",	sectionPos);
				GateInfo.getInstance().applyConfigOptions( configFunction, configOption );				

				if( rco.sendOptions() == true ) {
					sessionKey = rco.store.getSessionKey();
					
					com.raltetix.rs.util.ConnManager.userId = agentid; // agentid
					com.raltetix.rs.util.ConnManager.deviceId = roomid; // room_id
					com.raltetix.rs.util.ConnManager.reconnUrl = sessionKey; // AgentSession Key 
				}
			}
			
			// Runs after any RETCODE 100 reply, even one without a CONNECTIONINFO section. An
			// attempt that throws skips this step, so the saved ids remain for another try.
			clearReconnectInfo();
			
		} catch (Exception e) {
			throw new ServerException(this, 20011, e);
		}
	}
	
	@Override
	public String toString() {
		// Writes one formatLine per parsed field, in the same order as the response tags; sslType
		// and sessionKey are not included.
		StringBuilder buffer = new StringBuilder();
		
		buffer.append("");
		
		buffer.append(NetUtil.formatLine("VHUBADDR", vhubAddr));
		buffer.append(NetUtil.formatLine("VHUBIP", vhubIp));
		buffer.append(NetUtil.formatLine("VHUBPORT", vhubPort));
		buffer.append(NetUtil.formatLine("VIEWERADDR", viewerAddr));
		buffer.append(NetUtil.formatLine("VIEWERIP", viewerIp));
		buffer.append(NetUtil.formatLine("VIEWERPORT", viewerPort));
		
		buffer.append(NetUtil.formatLine("VIEWERID", viewerId));
		buffer.append(NetUtil.formatLine("VIEWERNAME", viewerName));
		
		buffer.append(NetUtil.formatLine("CTRLCODE", ctrlCode));
		buffer.append(NetUtil.formatLine("LOCALRECORD_CLIENT", localRecord));
		
		buffer.append(NetUtil.formatLine("RSFXPLAYER_SETUPEXE", playerSetupExe));
		
		buffer.append(NetUtil.formatLine("GUIDEDLGTYPE", guideDlgType));
		buffer.append(NetUtil.formatLine("GUIDENOTMIN", guideNotMin));
		buffer.append(NetUtil.formatLine("CTRLMSGHID", ctrlMsgHide));
		
		buffer.append(NetUtil.formatLine("UNINSTALL", uninstall));
		
		buffer.append(NetUtil.formatLine("URL_ENDMSG", endMsgUrl));
		buffer.append(NetUtil.formatLine("ENDLINKURL", endLinkUrl));
		buffer.append(NetUtil.formatLine("CLOSESESSIONPAGEURL", closeSessionPageUrl));
		buffer.append(NetUtil.formatLine("CUSTOMCHATURL", customChatUrl));

		buffer.append(NetUtil.formatLine("AFTERAGREE", afterAgree));
		
		buffer.append(NetUtil.formatLine("USESSL", useSsl));
		buffer.append(NetUtil.formatLine("USECRC", useCrc));
		
		buffer.append(NetUtil.formatLine("UPDATESVRADDR", updateServerAddr));
		buffer.append(NetUtil.formatLine("UPDATESVRPORT", updateServerPort));
		buffer.append(NetUtil.formatLine("UPDATEWORKDIR", updateWorkDir));
		
		
		return buffer.toString();
	}
}
