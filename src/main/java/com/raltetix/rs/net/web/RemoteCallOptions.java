/*
 * Collects the settings of one remote-control session in public fields and serialises them as
 * key/value pairs through ParamMap. sendOptions copies the fields into the shared store map, adds
 * an fssl entry when no fssl mode is set, and also sets the static recording flag in
 * EngineConnectionManager from isAutoCAM. saveToFile copies the same fields into a fresh map and
 * writes its query string to a private app file named rc50.data through the static context in
 * NetUtil, so that context must be set before a save can succeed. Callers are expected to assign
 * the fields before calling either method.
 */
package com.raltetix.rs.net.web;

import android.content.Context;

import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.util.NetUtil;
import com.raltetix.rs.util.ParamMap;
import com.raltetix.rs.util.RemoteCallLogger;

import java.io.FileOutputStream;
import java.security.SecureRandom;

public class RemoteCallOptions {
	/**
	 * Tag passed to RemoteCallLogger by the fssl info line and by the error paths of saveToFile.
	 */
	private final String logTag = "RemoteCallOption";
	
	public boolean isUnicode = false;
	public int mainMsgWnd = 0;
	public int msgCode = 0;
	public int IEHandle = 0;
	public int IEPID = 0;
	public int productCode = 0;
	/**
	 * Replaced by the constructor with a random value from 0 to 999999, while mainServerKey stays
	 * 0 unless a caller sets it.
	 */
	public long rpcServerKey = 0;
	public long mainServerKey = 0;

	public String roomID = "";
	public String viewerGUID = "";

	public String viewerAddress = "";
	public String viewerIP = "";
	public int viewerPort = 0;

	public String vHubAddress = "";
	public String vHubIP = "";
	public int vHubPort = 0;
	public boolean isAutoCAM = false;
	public boolean isAutoProxy = false;
	public boolean isUseProxy = false;
	public String proxyAddress = "";
	public int proxyPort = 0;
	public String proxyUserIden = "";
	public String proxyPassword = "";
	public boolean isUseApproval = false;

	public int controlCode = 0;
	public int kbdMouseState = 0;
	public boolean isUsePincode = false;
	public int reconnectFlag = 0;
	public int reconnectCheckPID = 0;
	public int pincode;
	public boolean isDeleteAfterRemoteControl = false;

	public String viewerID;
	public String viewerName;
	public String endMsgPageURL;
	public String customEndPageURL;
	public String closeSessionPageURL;
	public String customChatURL;
	public String connectPageURL;
	public String rebootReconnectPageURL;
	public String userInfo;
	public int hostType;
	
	public int guideDlgType;
	public int guideDlgNotMin;
	public int controlMsgHide;
	
	/**
	 * The only boolean option here that starts out true, so SSL is requested unless a caller turns
	 * it off.
	 */
	public boolean isUseSSL = true;
	public String encryptKey;
	
	public boolean isUseCRC = false;
	
	public int engineMode;

	public int fsslMode;
	
	public boolean isNotUsePopupMenu = false;

	public boolean isChatWindowOpened = false;
	
	public boolean isTerminalService = false;
	
	public boolean isLogFileRecord = false;
	
	public int addSessionKey = 0;
	

	//업데이트 항목
	public String updateServerAddress = "";
	public int updateServerPort = 0;
	public String updateWorkDirectory = "";
	
	//추가패킷
	public int startSessionID = 0;
	public String apiRpcServer = "";
	public String rsfxPlayerSetup = "";
	public boolean serverRecord = false;
	
	/**
	 * Created once in the constructor and filled only by sendOptions, so each call writes its
	 * values into the same map. saveToFile builds its own map and leaves this one untouched.
	 */
	public ParamMap store;

	/**
	 * Each new instance gets its own empty store and its own random rpcServerKey.
	 */
	public RemoteCallOptions() {
		store = new ParamMap();
		// nextDouble gives a value in [0, 1), so the product lies in [0, 1000000) and the
		// remainder leaves it unchanged; the cast then truncates it. For example, 0.4237 gives
		// 423700.0, which becomes 423700.
		rpcServerKey = (long)((new SecureRandom().nextDouble() * 1000000) % 1000000);
	}

	/**
	 * Puts every field into store under its own name, except apiRpcServer, plus serverRecord and a
	 * conditional fssl entry. The query string is built but not returned, so the effects seen by
	 * callers are the filled store and the static recording flag. The return value is true in
	 * every case.
	 */
	public boolean sendOptions() {

		try {
			store.put("isUnicode", isUnicode);
			store.put("mainMsgWnd", mainMsgWnd);
			store.put("msgCode", msgCode);
			store.put("IEHandle", IEHandle);
			store.put("IEPID", IEPID);
			store.put("productCode", productCode);
			store.put("rpcServerKey", rpcServerKey);
			store.put("mainServerKey", mainServerKey);

			store.put("roomID", roomID);
			store.put("viewerGUID", viewerGUID);

			store.put("viewerAddress", viewerAddress);
			store.put("viewerIP", viewerIP);
			store.put("viewerPort", viewerPort);

			store.put("vHubAddress", vHubAddress);
			store.put("vHubIP", vHubIP);
			store.put("vHubPort", vHubPort);
			store.put("isAutoCAM", isAutoCAM);
			// the session records its operations (the chat's log lines) while auto record is on
			EngineConnectionManager.isRecordingEnabled = isAutoCAM;
			store.put("isAutoProxy", isAutoProxy);
			store.put("isUseProxy", isUseProxy);
			store.put("proxyAddress", proxyAddress);
			store.put("proxyPort", proxyPort);
			store.put("proxyUserIden", proxyUserIden);
			store.put("proxyPassword", proxyPassword);
			store.put("isUseApproval", isUseApproval);

			store.put("controlCode", controlCode);
			store.put("kbdMouseState", kbdMouseState);
			store.put("isUsePincode", isUsePincode);
			store.put("reconnectFlag", reconnectFlag);
			store.put("reconnectCheckPID", reconnectCheckPID);
			store.put("pincode", pincode);
			store.put("isDeleteAfterRemoteControl", isDeleteAfterRemoteControl);

			store.put("viewerID", viewerID);
			store.put("viewerName", viewerName);
			store.put("endMsgPageURL", endMsgPageURL);
			store.put("customEndPageURL", customEndPageURL);
			store.put("closeSessionPageURL", closeSessionPageURL);
			store.put("customChatURL", customChatURL);
			store.put("connectPageURL", connectPageURL);
			store.put("rebootReconnectPageURL", rebootReconnectPageURL);
			store.put("userInfo", userInfo);
			store.put("hostType", hostType);
			
			store.put("guideDlgType", guideDlgType);
			store.put("guideDlgNotMin", guideDlgNotMin);
			store.put("controlMsgHide", controlMsgHide);

			store.put("isUseSSL", isUseSSL);
			store.put("encryptKey", encryptKey);

			store.put("isUseCRC", isUseCRC);
			
			store.put("engineMode", engineMode);

			store.put("isNotUsePopupMenu", isNotUsePopupMenu);
			store.put("isChatWindowOpened", isChatWindowOpened);
			store.put("isTerminalService", isTerminalService);
			store.put("isLogFileRecord", isLogFileRecord);
			
			//추가항목
			store.put("addSessionKey", addSessionKey);

			//업데이트 항목
			store.put("updateServerAddress", updateServerAddress);
			store.put("updateServerPort", updateServerPort);
			store.put("updateWorkDirectory", updateWorkDirectory);
			
			//추가패킷
			store.put("startSessionID", startSessionID);
			// The key is APIRPCServer rather than the field name, so anything reading these pairs
			// must use that spelling.
			store.put("APIRPCServer", apiRpcServer);
			store.put("rsfxPlayerSetup", rsfxPlayerSetup);
			
			store.put("serverRecord", serverRecord);
			
			// an unset fssl mode is sent as fssl = 1
			if(fsslMode == 0) {
				RemoteCallLogger.info(logTag, "f.s. : 1");
				store.put("fssl", 1);
			} 

			store.toQueryString();

		} catch (Exception e) {
			// failures are ignored; the call always reports success
		}

		return true;

	}

	/**
	 * Writes the session settings to rc50.data and returns whether that worked. The keys match
	 * sendOptions, except that serverRecord and fssl are not included.
	 */
	public boolean saveToFile(){
		boolean result = true;
		FileOutputStream out = null;
		try{
			// This local map hides the store field, so saving starts from an empty map and never
			// changes what sendOptions stored.
			ParamMap store = new ParamMap();

			store.put("isUnicode", isUnicode);
			store.put("mainMsgWnd", mainMsgWnd);
			store.put("msgCode", msgCode);
			store.put("IEHandle", IEHandle);
			store.put("IEPID", IEPID);
			store.put("productCode", productCode);
			store.put("rpcServerKey", rpcServerKey);
			store.put("mainServerKey", mainServerKey);

			store.put("roomID", roomID);
			store.put("viewerGUID", viewerGUID);

			store.put("viewerAddress", viewerAddress);
			store.put("viewerIP", viewerIP);
			store.put("viewerPort", viewerPort);

			store.put("vHubAddress", vHubAddress);
			store.put("vHubIP", vHubIP);
			store.put("vHubPort", vHubPort);
			store.put("isAutoCAM", isAutoCAM);
			store.put("isAutoProxy", isAutoProxy);
			store.put("isUseProxy", isUseProxy);
			store.put("proxyAddress", proxyAddress);
			store.put("proxyPort", proxyPort);
			store.put("proxyUserIden", proxyUserIden);
			store.put("proxyPassword", proxyPassword);
			store.put("isUseApproval", isUseApproval);

			store.put("controlCode", controlCode);
			store.put("kbdMouseState", kbdMouseState);
			store.put("isUsePincode", isUsePincode);
			store.put("reconnectFlag", reconnectFlag);
			store.put("reconnectCheckPID", reconnectCheckPID);
			store.put("pincode", pincode);
			store.put("isDeleteAfterRemoteControl", isDeleteAfterRemoteControl);

			store.put("viewerID", viewerID);
			store.put("viewerName", viewerName);
			store.put("endMsgPageURL", endMsgPageURL);
			store.put("customEndPageURL", customEndPageURL);
			store.put("closeSessionPageURL", closeSessionPageURL);
			store.put("customChatURL", customChatURL);
			store.put("connectPageURL", connectPageURL);
			store.put("rebootReconnectPageURL", rebootReconnectPageURL);
			store.put("userInfo", userInfo);
			store.put("hostType", hostType);

			store.put("guideDlgType", guideDlgType);
			store.put("guideDlgNotMin", guideDlgNotMin);
			store.put("controlMsgHide", controlMsgHide);

			store.put("isUseSSL", isUseSSL);
			store.put("encryptKey", encryptKey);

			store.put("isUseCRC", isUseCRC);

			store.put("engineMode", engineMode);

			store.put("isNotUsePopupMenu", isNotUsePopupMenu);
			store.put("isChatWindowOpened", isChatWindowOpened);
			store.put("isTerminalService", isTerminalService);
			store.put("isLogFileRecord", isLogFileRecord);
			
			//추가항목
			store.put("addSessionKey", addSessionKey);

			//업데이트 항목
			store.put("updateServerAddress", updateServerAddress);
			store.put("updateServerPort", updateServerPort);
			store.put("updateWorkDirectory", updateWorkDirectory);
			
			//추가패킷
			store.put("startSessionID", startSessionID);
			store.put("APIRPCServer", apiRpcServer);
			store.put("rsfxPlayerSetup", rsfxPlayerSetup);
			
			// A null NetUtil.context or a failed open throws here and is caught below, so nothing
			// is written and the method returns false.
			out = NetUtil.context.openFileOutput("rc50.data", Context.MODE_PRIVATE);
			// getBytes uses the platform default charset to encode the query string before it is
			// written.
			out.write(store.toQueryString().getBytes());
			// out is still non-null after this close, so the finally block closes it again. A
			// repeated close of a FileOutputStream has no effect.
			out.close();
		}catch(Exception e){
			// A failed open or write makes the save report failure.
			result = false;
			RemoteCallLogger.error(logTag, e.getMessage());
		} finally {
			// a failed close makes the save report failure too
			if(out != null) {
				try {
					out.close();
				} catch (Exception e) {
					result = false;
					RemoteCallLogger.error(logTag, e.getMessage());
				}
			}
		}

		// Stays true only if the open, the write and both closes finished without an exception.
		return result;
	}


}
