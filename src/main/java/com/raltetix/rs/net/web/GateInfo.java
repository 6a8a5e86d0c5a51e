/*
 * Queries a gateway web service to turn a mobile number or connection number into session
 * settings, and hands them to the connection engine. The single instance from getInstance keeps
 * the shared state: the base URL, the static useAltAddress switch between AppConfig.host and
 * AppConfig.domain, the flat configValues map and many public fields that the responses fill. One
 * path runs requestBaseUrl, then requestConnNo or connectWithConnNo. The other posts to GATE100M
 * in requestBasicInfo, flattens the JSON, fills the config holders and sends a RemoteCallOptions;
 * if that send succeeds, sessionUrl is stored. Failures surface as ServerException with a numeric
 * code, most of them also logged to AnalyticsLogger.
 */
package com.raltetix.rs.net.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import errors.ServerException;
import resources.R;
import state.AppState;
import com.raltetix.rs.config.AppConfig;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.ipc.aidl.EngineConnectionManager;
import com.raltetix.rs.sysinfo.SystemInfo;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.ConnManager;
import com.raltetix.rs.util.ParamMap;
import com.raltetix.rs.util.RemoteCallLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the gateway state for the whole process and is reached through getInstance, since the
 * constructor is private. The number-based methods read mobileNo and connNo, so setMobileNo or
 * setConnNo (or a connNo argument) must come first. getConfigValue only works after a
 * requestBasicInfo variant or requestManualConnect has created configValues. Most fields are
 * public and overwritten in place by each successful response, so readers see the values of the
 * latest call.
 */
public class GateInfo extends Thread {
  /** Query type: by mobile number. */
  public static short mobileType = 0;
  /** Query type: by connection number. */
  public static short connNoType = 1;
  
  /** The singleton instance. */
  private static GateInfo m_instance = null;
  
  private final String logTag = "GateInfo";
  /** The http client. */
  private WebQueryClient httpClient;
  /** The request params. */
  private ParamMap requestParams;
  
  /**
   * URL of the request most recently sent by requestSubdomainAuth or requestRoomInfo; both report
   * it to AnalyticsLogger when they fail, so the log names the step that broke.
   */
  private String lastCallPage;
  /**
   * Raw body of that same request, parsed as JSON only when it is not the empty string.
   */
  private String lastResponse;
  /** The session ready. */
  private boolean sessionReady;
  
  /** The connect timeout. */
  private final int connectTimeout = 20000;
  
  /** The reconnect wait time. */
  private final int reconnectWaitTime = 50000;
  
  public boolean firstAttempt = true;
  
  /**
   * Sent as ctrlcode and localrecord_client with GATE1003 in requestConnectionCheck. Both start at
   * 0 and nothing in this class changes them, so any other value has to be assigned from outside
   * before the check runs.
   */
  public int ctrlCodeRequest = 0;
  public int localRecordRequest = 0;
  
  /**
   * Update settings read from a retcode-100 GATE100M response: UpdateGroup, UpdateServerAddr,
   * UpdateServerPort, WorkDir and AllowNewUpdate. The port goes through Integer.parseInt, so a
   * missing or non-numeric value aborts the whole request. allowNewUpdate is true only for the
   * exact string "1". toString renders one line per field for logging.
   */
  class UpdateConfig {
    String group = null;
    String serverAddr = null;
    int serverPort = 0;
    String workDir = null;
    boolean allowNewUpdate = false;
    
    @Override
    public String toString() {
      String strTemp = "";
      
      strTemp += "General.updateGroup\t\t= " + group + "\n";
      strTemp += "General.updateServerAddress= " + serverAddr + "\n";
      strTemp += "General.updateServerPort   = " + Integer.toString(serverPort) + "\n";
      
      strTemp += "General.updateWorkFolder   = " + workDir + "\n";
      strTemp += "General.isAllNewUpdate     = " + (allowNewUpdate ? "true" : "false");
      
      return strTemp;
    }
  };
  
  /**
   * Holds the InstallDir value of a retcode-100 response; a new object replaces it on each such
   * response, and it is null before the first one.
   */
  class InstallPathConfig {
    String installDir = null;
    
    @Override
    public String toString() {
      String strTemp = "";
      
      strTemp = "Paths.installFolder        = " + installDir;
      
      return strTemp;
    }
  };
  
  /**
   * Connection identifiers and server endpoints from a retcode-100 GATE100M response, public so
   * that other classes can read roomId, agentId and guid through the getters. productType is
   * derived from productKey: RSALE gives productTypeSale (2), RHELP gives productTypeHelp (1), and
   * RCALL or any other key gives productTypeCall (0).
   */
  public class ConnectInfo {
    int applicationType = 0;
    String roomId = null;
    String agentId = null;
    String guid = null;
    String productKey = null;
    int productType = 0;
    String sessionServerAddr = null;
    int sessionServerPort = 0;
    String updateServerAddr = null;
    int updateServerPort = 0;
    String initPageUrl = null;
    String connectPageUrl = null;
    String reconnectPageUrl = null;
    
    public String getAgentId() {
      return this.agentId;
    }
    
    public String getGuid() {
      return this.guid;
    }
    
    public String getRoomId() {
      return this.roomId;
    }
    
    @Override
    public String toString() {
      String strTemp = "";
      
      strTemp += "ConnectInfo.applicationType      = " + Integer.toString(applicationType)
          + "\n";
      
      strTemp += "ConnectInfo.roomId               = " + roomId + "\n";
      strTemp += "ConnectInfo.agentId              = " + agentId + "\n";
      strTemp += "ConnectInfo.guid                 = " + guid + "\n";
      strTemp += "ConnectInfo.productKey           = " + productKey + "\n";
      strTemp += "ConnectInfo.prodyctType          = " + Integer.toString(productType) + "\n";
      strTemp += "ConnectInfo.sessionServerAddress = " + sessionServerAddr + "\n";
      strTemp += "ConnectInfo.sessionServerPort    = "
          + Integer.toString(sessionServerPort) + "\n";
      strTemp += "ConnectInfo.updateServerAddress  = " + updateServerAddr + "\n";
      strTemp += "ConnectInfo.updateServerPort     = " + Integer.toString(updateServerPort) + "\n";
      strTemp += "ConnectInfo.initPageURL          = " + initPageUrl + "\n";
      strTemp += "ConnectInfo.connectPageURL       = " + connectPageUrl + "\n";
      strTemp += "ConnectInfo.reconnectPageURL     = " + reconnectPageUrl;
      
      return strTemp;
    }
  };
  
  /**
   * Product and log settings from a retcode-100 response. productCode comes from ProductDesc, and
   * each log flag is true only when its value is exactly "1", so "true" or a missing key both give
   * false.
   */
  class SettingsConfig {
    String productCode = null;
    boolean agentLogFileRecord = false;
    boolean hostLogFileRecord = false;
    
    @Override
    public String toString() {
      String strTemp = "";
      
      strTemp += "Settings.productCode          = " + productCode + "\n";
      strTemp += "Settings.isAgentLogFileRecord = " + (agentLogFileRecord ? "true" : "false")
          + "\n";
      strTemp += "Settings.isHostLogFileRecord  = " + (hostLogFileRecord ? "true" : "false");
      
      return strTemp;
    }
  };
  
  /**
   * Static, so every query path shares it: false makes getBaseAddress build on AppConfig.host,
   * true on AppConfig.domain. The private query methods set it to false at their start and flip it
   * to true on a fallback. It then stays true until the next such method resets it, so direct
   * calls to requestBasicInfo or requestBaseUrl in between use the alternate address.
   */
  public static boolean useAltAddress = false;
  /** The base url. */
  private String baseUrl;
  
  /**
   * Static scheme switch set by loadSettings: true makes buildUrl and requestBaseUrl use https,
   * false makes them use http. It is read on every address build, so changing it between calls
   * changes where the next request goes.
   */
  public static boolean sslEnabled;
  
  /** The parsed server response values. */
  private HashMap<String, String> configValues;
  
  /** The requested conn no. */
  private String connNo;
  
  private String mobileNo;
  
  /**
   * roomId, pincode, viewerGuid and agentId come from the GATE1002 response in requestRoomInfo,
   * while viewerId and viewerName come from GATE100M in requestBasicInfo. This roomId is a
   * different field from connectInfo.roomId.
   */
  public String roomId;
  public boolean pincode;
  public String viewerId;
  /**
   * Static, so the last requestBasicInfo call wins for every user of the class; the same value is
   * copied into ConnectionInfo.viewerName and RemoteCallOptions.viewerName.
   */
  public static String viewerName;
  public String viewerGuid;
  public String agentId;
  /**
   * Passed to RemoteCallOptions.fsslMode. It is overwritten only when a response has a RealSSL
   * key, which is trimmed and then parsed. A response without that key keeps the value of an
   * earlier response, or 0 if there was none.
   */
  public int realSsl;
  
  /**
   * ctrlCode and localRecord come from the ctrlcode and LocalRecordClient keys of GATE100M.
   * localRecordClient, noticeServerRecord and its URL, roomType, roomStatus, retCode, productType
   * and clientFileName come instead from GATE1002 in requestRoomInfo.
   */
  public int ctrlCode;
  public boolean localRecord;
  public boolean localRecordClient;
  public String playerSetupExe;
  public boolean noticeServerRecord;
  public String noticeServerRecordUrl;
  public String endMsgUrl;
  public String endlinkUrl;
  public String closeSessionUrl;
  public String customChatUrl;
  public boolean afterAgree;
  public int roomType;
  public int roomStatus;
  public int retCode;
  public String productType;
  public String clientFileName;
  public boolean uninstall;
  private String productDesc;
  
  /**
   * Relay hub endpoint from VhubAddr, VhubIP and VhubPort. The port is parsed with
   * Integer.parseInt, so a missing port makes the whole GATE100M request fail.
   */
  public String vhubAddr;
  public String vhubIp;
  public int vhubPort;
  
  /**
   * Viewer endpoint. viewerIp falls back to viewerAddr when ViewerIP is null or empty, so it is
   * only empty when viewerAddr is too.
   */
  public String viewerAddr;
  public String viewerIp;
  public int viewerPort;
  
  /**
   * guideDlgType, guideNotMin, ctrlMsgHide and useCrc, together with playerSetupExe, are reset to
   * fixed defaults on every successful GATE100M response rather than read from it.
   */
  public int guideDlgType;
  public int guideNotMin;
  
  public boolean ctrlMsgHide;
  public String encryptKey;
  /**
   * useSslConfig mirrors the UseSSL key of GATE100M and feeds RemoteCallOptions.isUseSSL; useSsl
   * below is a separate value taken from GATE1002.
   */
  public boolean useSslConfig;
  public boolean useCrc;
  
  /**
   * Update server from UpdateSvrAddr, UpdateSvrPort and UpdateSvrDir. These are separate from the
   * UpdateServerAddr/Port keys kept in updateConfig and the UpdateSVR/UpdatePort keys kept in
   * connectInfo, and only these three reach RemoteCallOptions.
   */
  public String updateServerAddr;
  public int updateServerPort;
  public String updateServerWorkDir;
  
  /**
   * agree comes from GATE1002. sessionValid is true only when that response has room type 4, room
   * status 2 and a non-empty client file name. It is left unchanged when the room fields fail the
   * first check in requestRoomInfo.
   */
  public boolean agree;
  public boolean sessionValid;
  
  public boolean unusedFlag;
  public boolean useSsl;
  
  /**
   * Filled by requestSubdomainAuth from GATE1001. requestBaseUrl uses a non-empty subdomain as its
   * next base address and then clears both fields. requestRoomInfo, requestConnectionCheck and
   * requestCustomerId send subdomain as a parameter, so what they send depends on whether
   * requestBaseUrl ran since the last auth call.
   */
  public String subdomainRelayAddr;
  public String subdomain;
  
  /** Shows the network setting dialog and retries the connection check on confirm. */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    // Runs on the main looper whichever thread sends the message, and never reads the message
    // contents. AppUtil.mainContext must be an Activity, or the cast throws ClassCastException.
    // The dialog's OK button reruns requestConnectionCheck with the current connNo and subdomain,
    // and Cancel only closes the dialog.
    @Override
    public void handleMessage(Message msg) {
      Activity activity = (Activity) AppUtil.mainContext;
      activity.setProgressBarIndeterminateVisibility(false);
      new AlertDialog.Builder(activity)
          .setTitle(R.string.d_wait_title).setIcon(R.drawable.ic_launcher)
          .setView(View.inflate(activity, R.layout.network_setting, null))
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // A ServerException from the retried check is only printed, so the dialog gives no
              // sign that the retry failed.
              try {
                requestConnectionCheck();
              } catch (ServerException e) {
                e.printStackTrace();
              }
            }
          }).setNegativeButton(R.string.cancel, null).show();
    }
  };
  
  /**
   * True when the last query started from a mobile number. connectWithConnNo then skips
   * requestBaseUrl, because the mobile path has already resolved the base URL.
   */
  private boolean multiQuery;
  
  /**
   * The four holders are null until the first retcode-100 GATE100M response, and each later such
   * response replaces them with fresh objects.
   */
  public UpdateConfig updateConfig;
  public InstallPathConfig installPath;
  public ConnectInfo connectInfo;
  public SettingsConfig settings;
  
  /**
   * Values stored into connectInfo.productType and passed on as RemoteCallOptions.productCode.
   */
  public int productTypeCall = 0;
  public int productTypeHelp = 1;
  public int productTypeSale = 2;
  
  /**
   * sessionUrl is the query string of the RemoteCallOptions store saved after a successful
   * sendOptions; it is also copied to ConnManager.reconnUrl and returned by getSessionUrl.
   */
  public String connectUrl;
  public String sessionUrl;
  public String reconnectUrl;
  
  public int statusAccepted = 200;
  public int statusPending = 201;
  public int statusDone = 202;
  
  /**
   * Instantiates a new gate info.
   */
  private GateInfo() {
  }
  
  /**
   * Resolves a number and starts the engine connection. For a mobile number it finds the base URL,
   * then asks GATE0100 for the connection number, retrying each step once on AppConfig.domain
   * after a ServerException on AppConfig.host. It then connects with the number it got. For a
   * connection number it makes no web request at all. A second failure in any retry propagates to
   * the caller.
   */
  private void queryMultipleAndNotify(short type, Context mainContext, String param)
      throws Exception {
    if (type == GateInfo.mobileType) {
      this.multiQuery = true;
      useAltAddress = false;
      // No network gives code 20003 before any request is sent.
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      try {
        this.requestBaseUrl();
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBaseUrl();
      }
      try {
        this.requestConnNoAsync();
      } catch (ServerException e) {
        useAltAddress = true;
        // A failed GATE0100 call also rebuilds the base URL on the alternate address before its
        // single retry, since baseUrl still points at the first host.
        this.requestBaseUrl();
        this.requestConnNoAsync();
      }
      EngineConnectionManager.getOrCreateInstance(mainContext).startConnect(mainContext,
          this.getConnNo());
    } else {
      this.multiQuery = false;
      useAltAddress = false;
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      // Example: "9123" keeps useAltAddress false (AppConfig.host), while "1234" sets it to true
      // (AppConfig.domain) for the engine connection that follows.
      if (!param.startsWith("9")) {
        useAltAddress = true;
      }
      EngineConnectionManager.getOrCreateInstance(null).startConnect(mainContext, param);
    }
  }
  
  /**
   * Same resolution as queryMultipleAndNotify, but it stops before starting the engine and leaves
   * the results in baseUrl, connNo and useAltAddress for a later connect.
   */
  private void queryMultipleNotConnect(short type, Context mainContext, String param)
      throws ServerException {
    RemoteCallLogger.info(logTag, "requestMultipleQueryNotConnect");
    if (type == GateInfo.mobileType) {
      this.multiQuery = true;
      useAltAddress = false;
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      try {
        this.requestBaseUrl();
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBaseUrl();
      }
      try {
        this.requestConnNoAsync();
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBaseUrl();
        this.requestConnNoAsync();
      }
    } else {
      this.multiQuery = false;
      useAltAddress = false;
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      if (!param.startsWith("9")) {
        useAltAddress = true;
      }
    }
  }
  
  /**
   * Same as queryMultipleNotConnect, except that the base URL comes from requestBaseUrlAsync and
   * the number from requestConnNo; both of these send with postForm, where the other pair uses
   * requestQuery.
   */
  private void queryMultipleNotConnectAsync(short type, Context mainContext, String param)
      throws ServerException {
    RemoteCallLogger.info(logTag, "requestMultipleQueryNotConnect");
    if (type == GateInfo.mobileType) {
      this.multiQuery = true;
      useAltAddress = false;
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      try {
        this.requestBaseUrlAsync();
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBaseUrlAsync();
      }
      try {
        this.requestConnNo();
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBaseUrlAsync();
        this.requestConnNo();
      }
    } else {
      this.multiQuery = false;
      useAltAddress = false;
      if (!AppUtil.isNetworkAvailable()) {
        throw new ServerException(this, 20003, null);
      }
      if (!param.startsWith("9")) {
        useAltAddress = true;
      }
    }
  }
  
  /**
   * Runs one GATE100M basic-info request, then starts the engine with a null connection number, so
   * the engine works from what requestBasicInfo stored. Mobile numbers try AppConfig.host first,
   * then AppConfig.domain after a ServerException. A connection number starting with "9" gets the
   * same fallback. Any other number gets a single attempt on AppConfig.host, so its failure
   * propagates at once.
   */
  private void requestBasicInfoAndNotify(short type, Context mainContext, String param)
      throws Exception {
    if (!AppUtil.isNetworkAvailable()) {
      throw new ServerException(this, 20003, null);
    }
    if (type == GateInfo.mobileType) {
      useAltAddress = false;
      try {
        this.requestBasicInfo(type, param);
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBasicInfo(type, param);
      }
      EngineConnectionManager.getOrCreateInstance(mainContext).startConnect(mainContext, null);
    } else {
      useAltAddress = false;
      if (!param.startsWith("9")) {
        this.requestBasicInfo(type, param);
      } else {
        try {
          this.requestBasicInfo(type, param);
        } catch (ServerException e) {
          useAltAddress = true;
          this.requestBasicInfo(type, param);
        }
      }
      EngineConnectionManager.getOrCreateInstance(null).startConnect(mainContext, null);
    }
  }
  
  /**
   * Runs the GATE100M request without starting the engine. Only mobile numbers get the fallback to
   * AppConfig.domain. For connection numbers both prefix branches make one attempt on
   * AppConfig.host, so a failure propagates directly.
   */
  private void queryOneNotConnect(short type, Context mainContext, String param)
      throws Exception {
    RemoteCallLogger.info(logTag, "requestOneQueryNotConnect");
    if (!AppUtil.isNetworkAvailable()) {
      throw new ServerException(this, 20003, null);
    }
    if (type == GateInfo.mobileType) {
      useAltAddress = false;
      try {
        this.requestBasicInfo(type, param);
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBasicInfo(type, param);
      }
    } else {
      useAltAddress = false;
      if (!param.startsWith("9")) {
        this.requestBasicInfo(type, param);
      } else {
        this.requestBasicInfo(type, param);
      }
    }
  }
  
  /**
   * Same pattern as queryOneNotConnect, but through requestBasicInfoAsync.
   */
  private void queryOneNotConnectAsync(short type, Context mainContext, String param)
      throws Exception {
    RemoteCallLogger.info(logTag, "requestOneQueryNotConnect");
    if (!AppUtil.isNetworkAvailable()) {
      throw new ServerException(this, 20003, null);
    }
    if (type == GateInfo.mobileType) {
      useAltAddress = false;
      try {
        this.requestBasicInfoAsync(type, param);
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBasicInfoAsync(type, param);
      }
    } else {
      useAltAddress = false;
      if (!param.startsWith("9")) {
        this.requestBasicInfoAsync(type, param);
      } else {
        this.requestBasicInfoAsync(type, param);
      }
    }
  }
  
  /**
   * Same pattern again through requestBasicInfoSilent, without the RemoteCallLogger entry.
   */
  private void queryOneNotConnectSilent(short type, Context mainContext, String param)
      throws Exception {
    if (!AppUtil.isNetworkAvailable()) {
      throw new ServerException(this, 20003, null);
    }
    if (type == GateInfo.mobileType) {
      useAltAddress = false;
      try {
        this.requestBasicInfoSilent(type, param);
      } catch (ServerException e) {
        useAltAddress = true;
        this.requestBasicInfoSilent(type, param);
      }
    } else {
      useAltAddress = false;
      if (!param.startsWith("9")) {
        this.requestBasicInfoSilent(type, param);
      } else {
        this.requestBasicInfoSilent(type, param);
      }
    }
  }
  
  /**
   * Request connection check.
   * 
   * @throws ServerException
   * the server exception
   */
  private void requestConnectionCheck() throws ServerException {
    // Asks GATE1003 whether the connection may proceed, sending ctrlCodeRequest,
    // localRecordRequest, connNo and subdomain. A false result stops the engine connection with
    // stopConnection(true, true) rather than throwing. Only an exception, such as a network error,
    // bad JSON or a missing result key, becomes code 20008. It uses its own client and parameters,
    // so it does not touch httpClient or requestParams.
    WebQueryClient client = new WebQueryClient();
    
    ParamMap param = new ParamMap();
    try {
      param.put("ctrlcode", this.ctrlCodeRequest);
      param.put("localrecord_client", this.localRecordRequest);
      param.put("conn_no", this.connNo);
      param.put("subdomain", this.subdomain);
      
      RemoteCallLogger.info(logTag, param.toQueryString());
      String response = client.requestQuery(this.baseUrl + "WebRelay/GATE1003",
          param.toQueryString());
      
      boolean result;
      // An empty body is treated as result false without any parsing.
      if (response != "") {
        JSONObject jObject = new JSONObject(response);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        result = jObject.getBoolean("result");
      } else {
        result = false;
      }
      
      if (!result) {
        EngineConnectionManager.getOrCreateInstance(null).stopConnection(true, true);
      }
    } catch (Exception e) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false,
          this.baseUrl + "WebRelay/GATE1003", e.getMessage());
      throw new ServerException(this, 20008, e);
    }
  }
  
  /**
   * Maps the failed step and return code to a server exception.
   */
  private void handleRequestError(Exception e, String param, String url)
      throws ServerException {
    // Chooses the error code from the step and retcode values of the last parsed response, so
    // configValues must already exist. The order of the tests matters. Retcode 992 wins over any
    // step. Next, a missing step or retcode, or step GATE1010, gives 20002. Then each known step
    // maps to its own code, and anything else gives 20014. Example: step GATE1002 with retcode 500
    // passes the first two tests and throws 20007. The method never returns normally.
    String step = getConfigValue("step");
    String retCode = getConfigValue("retcode");
    RemoteCallLogger.info(logTag, step + " " + retCode);
    
    if (retCode != null && retCode.equals("992")) {
      AnalyticsLogger.getInstance().logWebCallCheck(Integer.parseInt(retCode), url,
          e.getMessage());
      throw new ServerException(this, 20001, e);
    }
    if (retCode == null || step == null || step.equals("GATE1010")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20002, e);
    }
    if (step.equals("GATE0100")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20004, e);
    }
    if (step.equals("GATE1001")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20006, e);
    }
    if (step.equals("GATE1002")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20007, e);
    }
    if (step.equals("GATE1003")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20008, e);
    }
    if (step.equals("GATE1005")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20009, e);
    }
    if (step.equals("BootStrapper")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20010, e);
    }
    if (step.equals("SupportAppConnect")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      throw new ServerException(this, 20011, e);
    }
    AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
    throw new ServerException(this, 20014, e);
  }
  
  /**
   * Polls the network state until it is connected or the timeout elapses.
   */
  private void waitForNetwork(long timeout) throws InterruptedException {
    // Polls AppUtil.isNetworkConnected every 100 ms until it reports true or the timeout passes;
    // with the 50000 ms reconnect wait that is about 500 checks. A return means the network is up.
    // Running out of time throws InterruptedException, which reconnect turns into code 20003.
    long startTime = System.currentTimeMillis();
    while (System.currentTimeMillis() - startTime < timeout) {
      if (isConnected()) {
        RemoteCallLogger.debug(logTag, "Network is connected");
        return;
      }
      Thread.sleep(100L);
      RemoteCallLogger.verbose(logTag, "waiting for network connection...");
    }
    RemoteCallLogger.warn(logTag, "Cannot wait for network connection :: TIME OUT");
    throw new InterruptedException("RECONNECT_WAIT_TIME interrupt");
  }
  
  private boolean isFlagSet(String value) {
    // True only for the exact string "1"; null, "0" and "true" all give false, since
    // TextUtils.equals accepts null on either side.
    return TextUtils.equals(value, "1");
  }
  
  private String getTimeStampRetryUrl() {
    // Both retry URLs are built from AppUtil.getScheme and AppConfig.host, never from baseUrl or
    // useAltAddress, so manual reconnect requests always go to the configured host.
    return AppUtil.getScheme() + AppConfig.host + "/SupportApp/4/ConnTimeStampRetry";
  }
  
  private String getRetryUrl() {
    return AppUtil.getScheme() + AppConfig.host + "/SupportApp/4/ConnRetry";
  }
  
  /**
   * Returns reconnectWaitTime, 50000 ms.
   */
  private int getReconnectWaitTime() {
    return reconnectWaitTime;
  }
  
  private boolean isConnected() {
    return AppUtil.isNetworkConnected();
  }
  
  /**
   * Handles a basic info response whose return code is not a success.
   */
  private void handleRetcodeError(String param, String url) throws Exception {
    // Called when GATE100M answered with a retcode other than 100, and it always throws. Retcodes
    // 991 and 992 are logged as a failed pincode check and become 20001; every other retcode
    // becomes 20007. The caller's catch rethrows either exception unchanged.
    RemoteCallLogger.info(logTag, getConfigValue("retcode"));
    if (!getConfigValue("retcode").equals("991") && !getConfigValue("retcode").equals("992")) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url,
          ServerException.getErrorMessage(20007));
      throw new ServerException(this, 20007, new Exception());
    }
    AnalyticsLogger.getInstance().logPincodeCheck(false, param);
    throw new ServerException(this, 20001);
  }
  
  /**
   * Request mobile not connect.
   */
  public void requestMobileNotConnect(Context mainContext) throws Exception {
    // Uses the number stored by setMobileNo, so that setter must run first.
    queryOneNotConnect(GateInfo.mobileType, mainContext, this.getMobileNo());
  }
  
  /**
   * Request remote not connect.
   */
  public void requestRemoteNotConnect(Context mainContext, String connNo) throws Exception {
    RemoteCallLogger.info(logTag, "GeteInfo requestRemoteNotConnect : true");
    
    queryOneNotConnect(GateInfo.connNoType, mainContext, connNo);
  }
  
  /**
   * The two NoSsl methods take different routes: the mobile one goes through
   * requestBasicInfoSilent, and the connection-number one below goes through
   * requestBasicInfoAsync.
   */
  public void requestMobileNotConnectNoSsl(Context mainContext) throws Exception {
    RemoteCallLogger.info(logTag, "requestRemoteNotConnectNoCheckSLLtrue");
    
    queryOneNotConnectSilent(GateInfo.mobileType, mainContext, this.getMobileNo());
  }
  
  public void requestRemoteNotConnectNoSsl(Context mainContext, String connNo) throws Exception {
    RemoteCallLogger.info(logTag, "requestRemoteNotConnectNoCheckSSL");
    
    queryOneNotConnectAsync(GateInfo.connNoType, mainContext, connNo);
  }
  
  /**
   * Request mobile and notify.
   */
  public void requestMobileAndNotify(Context mainContext) throws Exception {
    // Resolves the stored mobile number and starts the engine, with the host-then-domain fallback
    // of requestBasicInfoAndNotify.
    requestBasicInfoAndNotify(GateInfo.mobileType, mainContext, this.getMobileNo());
  }
  
  /**
   * Request conn no and notify.
   */
  public void requestRemoteAndNotify(Context mainContext, String connNo) throws Exception {
    requestBasicInfoAndNotify(GateInfo.connNoType, mainContext, connNo);
  }
  
  /**
   * Request subdomain auth.
   * 
   * @return true, if a subdomain address was returned
   * @throws ServerException
   * the server exception
   */
  public boolean requestSubdomainAuth() throws ServerException {
    // Asks GATE1001 whether the connection number belongs to a subdomain. It also creates the
    // httpClient and requestParams that requestRoomInfo reuses, so it must run first. A non-empty
    // subdomain_auth_addr stores both subdomain fields and returns true; an empty one returns
    // false. Any failure is rewrapped, including the 20006 thrown inside for an empty body: it
    // becomes 20001 when the last HTTP status was 500, and 20006 otherwise.
    this.httpClient = new WebQueryClient();
    this.requestParams = new ParamMap();
    this.lastCallPage = null;
    this.lastResponse = null;
    
    this.sessionReady = false;
    
    RemoteCallLogger.info(logTag, this.connNo);
    
    this.requestParams.clear();
    
    try {
      // conn_no stays in requestParams after this call, so requestRoomInfo sends it again along
      // with subdomain.
      this.requestParams.put("conn_no", this.connNo);
      this.lastCallPage = this.baseUrl + "WebRelay/GATE1001";
      this.lastResponse = this.httpClient.queryDefault(this.lastCallPage,
          this.requestParams.toQueryString());
      
      if (this.lastResponse != "") {
        JSONObject jObject = new JSONObject(this.lastResponse);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        
        this.subdomain = jObject.getString("subdomain_auth_addr");
        this.subdomainRelayAddr = jObject.getString("subdomain_relay_addr");
        
        if (this.subdomain != null && this.subdomain.length() > 0) {
          return true;
        }
        // Reached only for a parsed body with an empty subdomain, which is the one path that
        // returns false without throwing.
        this.sessionReady = true;
      }
      
      if (!this.sessionReady) {
        throw new ServerException(this, 20006, null);
      }
      return false;
    } catch (Exception e) {
      if (this.httpClient.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, false, this.lastCallPage,
            e.getMessage());
        throw new ServerException(this, 20001, e);
      } else {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, false, this.lastCallPage,
            e.getMessage());
        throw new ServerException(this, 20006, e);
      }
    }
  }
  
  /**
   * Request conn no.
   * 
   * @throws ServerException
   * the server exception
   */
  public void requestConnNo() throws ServerException {
    // Turns mobileNo into a connection number through GATE0100, sent with postForm. connNo is
    // overwritten from the response before the check, so even a rejected answer replaces it.
    // Success needs retcode "100" and a non-empty conn_no. Otherwise, or on any exception, it
    // throws 20004, and in the exception case it wraps the caught exception, including its own.
    RemoteCallLogger.info(logTag, "requestConnNo");
    boolean result = false;
    String response = "";
    
    WebQueryClient client = new WebQueryClient();
    
    ParamMap param = new ParamMap();
    try {
      param.put("mobile_no", this.mobileNo);
      
      RemoteCallLogger.info(logTag, param.toQueryString());
      response = client.postForm(this.baseUrl + "WebRelay/GATE0100",
          param.toQueryString());
      
      if (response != "") {
        JSONObject jObject = new JSONObject(response);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        this.connNo = jObject.getString("conn_no");
        
        // Example: retcode "100" with an empty conn_no gives false, so 20004 is thrown even though
        // the call itself went through.
        result = (jObject.getString("retcode").equals("100") && this.connNo != null && !this.connNo
            .equals(""));
      }
      
      if (!result) {
        throw new ServerException(this, 20004, null);
      }
    } catch (Exception e) {
      throw new ServerException(this, 20004, e);
      
    }
  }
  
  /*
   * request customer id
   */
  public String requestCustomerId(String connHash) throws ServerException {
    // Looks up a customer id for connHash through GATE1005, using the current connNo and
    // subdomain. An empty body returns the empty string without error. Any exception, including a
    // missing customer_id key, is logged and becomes 20009.
    String customerId = "";
    
    WebQueryClient client = new WebQueryClient();
    
    ParamMap param = new ParamMap();
    try {
      param.put("conn_no", this.connNo);
      param.put("conn_name", connHash);
      param.put("subdomain", this.subdomain);
      
      RemoteCallLogger.info(logTag, param.toQueryString());
      String response = client.requestQuery(this.baseUrl
          + "WebRelay/GATE1005", param.toQueryString());
      
      if (response != "") {
        JSONObject jObject = new JSONObject(response);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        
        customerId = jObject.getString("customer_id");
      }
    } catch (Exception e) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false,
          this.baseUrl + "WebRelay/GATE1005", e.getMessage());
      throw new ServerException(this, 20009, e);
    }
    
    return customerId;
  }
  
  /**
   * Request room info.
   * 
   * @throws ServerException
   * the server exception
   */
  public void requestRoomInfo() throws ServerException {
    // Reads the room record from GATE1002. The session is marked ready only when the room passes
    // both checks and the GATE1003 connection check has run. It reuses httpClient and
    // requestParams from requestSubdomainAuth, so that method must run before it.
    this.sessionReady = false;
    
    try {
      this.requestParams.put("subdomain", this.subdomain);
      
      this.lastCallPage = this.baseUrl + "WebRelay/GATE1002";
      this.lastResponse = this.httpClient.queryDefault(this.lastCallPage,
          this.requestParams.toQueryString());
      
      if (this.lastResponse != "") {
        JSONObject jObject = new JSONObject(this.lastResponse);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        
        this.agree = jObject.getBoolean("agree");
        this.localRecordClient = jObject.getBoolean("localrecord_client");
        this.pincode = jObject.getBoolean("pincode");
        this.roomId = jObject.getString("room_id");
        this.roomType = jObject.getInt("room_type");
        this.roomStatus = jObject.getInt("room_status");
        this.productType = jObject.getString("product_type");
        this.clientFileName = jObject.getString("client_file_nm");
        this.noticeServerRecordUrl = jObject.getString("noticeServerRecordUrl");
        this.noticeServerRecord = jObject.getBoolean("noticeServerRecord");
        this.viewerGuid = jObject.getString("viewer_guid");
        this.agentId = jObject.getString("agentid");
        this.useSsl = jObject.getBoolean("useSsl");
        
        this.retCode = jObject.getInt("retcode");
        
        // First gate: a zero room status or type, or an empty room id, leaves sessionReady false
        // and leads to 20007. Example: type 4, status 2 and client file "c" make sessionValid true
        // and run the connection check, while type 4 with status 1 passes this gate but gives
        // sessionValid false.
        if (this.roomStatus != 0 && this.roomType != 0 && this.roomId.length() > 0) {
          this.sessionValid = (this.roomType == 4 && this.roomStatus == 2 && this.clientFileName
              .length() > 0);
          if (sessionValid) {
            // The check runs before sessionReady is set, so a check that throws leaves the session
            // not ready. A false result from the check stops the engine, yet the session is still
            // marked ready here.
            this.requestConnectionCheck();
            this.sessionReady = true;
          }
        }
      }
      
      if (!this.sessionReady) {
        throw new ServerException(this, 20007, null);
      }
    } catch (Exception e) {
      // retCode is a field, so if the failure came before it was read from this response, the
      // value left by an earlier call decides between 20001 (991 or 992) and the logged 20007.
      if (this.retCode == 992 || this.retCode == 991) {
        throw new ServerException(this, 20001, e);
      }
      
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, this.lastCallPage,
          e.getMessage());
      throw new ServerException(this, 20007, e);
    }
  }
  
  /**
   * Connect with conn no.
   * 
   * @param connNo
   * the conn no
   * @throws ServerException
   * the server exception
   */
  public void connectWithConnNo(String connNo) throws ServerException {
    // Full connection-number flow: base URL (skipped when a mobile query has already set it), then
    // subdomain auth, then room info. When the first auth reports a subdomain, requestBaseUrl
    // moves baseUrl to that subdomain and clears it. The second auth call then runs against the
    // new base, and its return value is ignored.
    this.connNo = connNo;
    
    if (!this.multiQuery) {
      this.requestBaseUrl();
    }
    
    if (this.requestSubdomainAuth()) {
      this.requestBaseUrl();
      this.requestSubdomainAuth();
    }
    
    this.requestRoomInfo();
  }
  
  /*
   * request manual connect
   */
  public String requestManualConnect(String roomId, String agentId, String disconnectStampTime,
      String mobileNo, boolean isDisconnectStamp) throws ServerException {
    // Asks the retry service for a new GUID for a room after a disconnect. isDisconnectStamp picks
    // both the parameter name (disconnectTimeStamp or disconnectTime) and the URL
    // (ConnTimeStampRetry or ConnRetry). The response is read with AppUtil's field parsers, not as
    // JSON. Errors never propagate: they are logged and printed, and the method returns the empty
    // string, the same value a non-100 RETCODE gives.
    RemoteCallLogger.info(logTag, "******************************************************");
    RemoteCallLogger.info(logTag, "************* request for manual connect *************");
    RemoteCallLogger.info(logTag, "******************************************************");
    RemoteCallLogger.info(logTag, "*     room_id : " + roomId + ", encurid(agnet_id) : "
        + agentId);
    RemoteCallLogger.info(logTag, "******************************************************");
    
    String guid = "";
    
    // Replaces configValues with an empty map, so after this call getConfigValue returns null for
    // every key until the next basic-info request.
    this.configValues = new HashMap<String, String>();
    
    WebQueryClient client = new WebQueryClient();
    
    ParamMap param = new ParamMap();
    String url = null;
    try {
      param.put("room_id", roomId);
      param.put("encurid", agentId);
      if (isDisconnectStamp) {
        param.put("disconnectTimeStamp", disconnectStampTime);
      } else {
        param.put("disconnectTime", disconnectStampTime);
      }
      param.put("mobileNo", mobileNo);
      param.put("supportType", "4");
      
      if (isDisconnectStamp) {
        url = this.getTimeStampRetryUrl();
      } else {
        url = this.getRetryUrl();
      }
      String response = client.requestQuery(url, param.toQueryString());
      
      // Example: RETCODE 100 returns the GUID field, 992 is logged and returns the empty string,
      // and any other code returns the empty string without logging.
      int retCode = AppUtil.parseIntField(response, "RETCODE");
      boolean result = (retCode == 100);
      
      if (result) {
        guid = AppUtil.parseStringField(response, "GUID", 0);
      }
      
      if (retCode == 992) {
        AnalyticsLogger.getInstance().logWebCallCheck(retCode, url, "");
      }
      
    } catch (Exception e) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
      e.printStackTrace();
    }
    
    return guid;
  }
  
  /**
   * Turns the two numeric option strings from GATE100M into AppState switches. Both are parsed as
   * long, so a non-numeric value throws NumberFormatException to the caller. serverRecordOption is
   * only ever set to true here, so once set it stays true across later calls; the other five flags
   * are assigned on every call. If either string is null, nothing changes and an error is logged.
   */
  public void applyConfigOptions(String configFunction, String configOption) {
    
    if (configFunction != null && configOption != null) {
      long viewerConfig = Long.valueOf(configFunction);
      long clientConfig = Long.valueOf(configOption);
      
      RemoteCallLogger.info(logTag, "CoreVariables.viewerConfig : " + viewerConfig);
      RemoteCallLogger.info(logTag, "CoreVariables.clientConfig : " + clientConfig);
      
      // Example: viewerConfig 1024 (0x400) and clientConfig 524352 (0x80040) set both tested bits,
      // so serverRecordOption becomes true, and bit 0x80000 makes rootingOption true. The
      // file-transfer, app-lock, chatting and prior-agree bits are clear in those values, so those
      // flags become false.
      if (((viewerConfig & 0x400) > 0) && ((clientConfig & 0x40) > 0)) {
        AppState.serverRecordOption = true;
      }
      RemoteCallLogger.info(logTag, "CoreVariables.serverRecordOption : "
          + AppState.serverRecordOption);
      
      AppState.rootingOption = ((clientConfig & 0x80000) == 0x80000);
      RemoteCallLogger.info(logTag, "CoreVariables.rootingOption : " + AppState.rootingOption);
      
      // The L suffix keeps these masks positive long values: 0x80000000 without it would be a
      // negative int, and the other masks do not fit in an int at all.
      AppState.fileTransferAgreeOption = ((clientConfig & 0x400000000L) == 0x400000000L);
      RemoteCallLogger.info(logTag, "CoreVariables.fileTransferAgreeOption : "
          + AppState.fileTransferAgreeOption);
      
      AppState.appLockOption = ((clientConfig & 0x80000000L) == 0x80000000L);
      RemoteCallLogger.info(logTag, "CoreVariables.appLockOption : " + AppState.appLockOption);
      
      AppState.chattingOption = ((viewerConfig & 0x8000000000L) == 0x8000000000L);
      RemoteCallLogger.info(logTag, "CoreVariables.chattingOption : " + AppState.chattingOption);
      
      AppState.priorAgreeOption = ((clientConfig & 0x200000000L) == 0x200000000L);
      RemoteCallLogger.info(logTag, "CoreVariables.priorAgreeOption : "
          + AppState.priorAgreeOption);
    } else {
      RemoteCallLogger.error(logTag, "configFunction : " + configFunction
          + ", configOption : " + configOption);
    }
    
  }
  
  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static GateInfo getInstance() {
    if (m_instance == null) {
      m_instance = new GateInfo();
    }
    return m_instance;
  }
  
  public String getConnNo() {
    return this.connNo;
  }
  
  /**
   * Gets the base url.
   * 
   * @return the base url
   */
  public String getBaseUrl() {
    return this.baseUrl;
  }
  
  public String getSessionUrl() {
    return this.sessionUrl;
  }
  
  /**
   * Gets the base address.
   * 
   * @return the base address
   */
  public String getBaseAddress() {
    String domain = "";
    domain = useAltAddress ? AppConfig.domain : AppConfig.host;
    return buildUrl(domain);
  }
  
  /**
   * Builds the url.
   * 
   * @param domain
   * the domain
   * @return the string
   */
  public String buildUrl(String domain) {
    String tempAddress = "";
    // Adds only the scheme and appends the domain unchanged, so any port or path in it passes
    // through; a null domain gives the text "null" after the scheme.
    if (sslEnabled) {
      tempAddress = "https://";
      RemoteCallLogger.info(logTag, "https");
    } else {
      tempAddress = "http://";
      RemoteCallLogger.info(logTag, "http");
    }
    
    tempAddress += domain;
    
    return tempAddress;
  }
  
  /**
   * Gets the config value.
   * 
   * @param key
   * the key
   * @return the config value
   */
  public String getConfigValue(String key) {
    // Returns the string parseConfig stored for the key, or null when the key is absent.
    // configValues is null until a requestBasicInfo variant or requestManualConnect creates it,
    // and a call before then throws NullPointerException.
    return this.configValues.get(key);
  }
  
  /**
   * Gets the product desc.
   * 
   * @return the product desc
   */
  public String getProductDesc() {
    return this.productDesc;
  }
  
  /**
   * Sets the conn no.
   * 
   * @param cnNo
   * the new conn no
   */
  public void setConnNo(String cnNo) {
    this.connNo = cnNo;
  }
  
  /**
   * Sets the product desc.
   * 
   * @param productDesc
   * the new product desc
   */
  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }
  
  public void setMobileNo(String mobileNo) {
    this.mobileNo = mobileNo;
  }
  
  public String getMobileNo() {
    return this.mobileNo;
  }
  
  public void loadSettings() {
    // Reads the private "setting" preferences (mode 0). A stored address replaces AppConfig.host,
    // and the ssl flag sets sslEnabled, defaulting to AppConfig.autoStart when nothing is stored.
    // AppUtil.mainContext must be set before this runs.
    SharedPreferences settings = AppUtil.mainContext.getSharedPreferences("setting", 0);
    AppConfig.host = settings.getString("address", AppConfig.host);
    sslEnabled = settings.getBoolean("ssl", AppConfig.autoStart);
  }
  
  /**
   * Flattens a JSON object into configValues. Nested objects are walked recursively and their keys
   * land at the top level, so a key that appears twice keeps the value read last. Example:
   * {"r":{"retcode":"100"},"ok":true} stores retcode="100" and ok="true". The map is not cleared
   * here, so keys from an earlier parse in the same request stay.
   */
  public void parseConfig(JSONObject jObject) {
    Iterator<String> keys = jObject.keys();
    
    while (keys.hasNext()) {
      String key = keys.next();
      
      Object value = null;
      try {
        value = jObject.get(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
      if (value.getClass().equals(JSONObject.class)) {
        this.parseConfig((JSONObject) value);
      } else {
        if (value.getClass().equals(Boolean.class)) {
          configValues.put(key, String.valueOf(value));
        } else {
          // The two option keys are tested before the Integer check and stored through toString,
          // because they can hold long values. Any other value must already be a String; a long,
          // double or array under another key throws ClassCastException to the caller.
          if (key.equals("ConfigOption") || key.equals("ConfigFunction")) {
            configValues.put(key, value.toString());
          } else {
            if (value.getClass().equals(Integer.class)) {
              configValues.put(key, value.toString());
            } else {
              configValues.put(key, (String) value);
            }
          }
        }
      }
    }
  }
  
  /**
   * Waits up to getReconnectWaitTime (50000 ms) for the network, then asks the engine to reconnect
   * the viewer. Any failure, including the timeout, first resets the connection through
   * AppUtil.resetConnection and is then wrapped as 20003.
   */
  public void reconnect(Context mainContext) throws Exception {
    try {
      RemoteCallLogger.debug(logTag, "reconnect");
      this.waitForNetwork(this.getReconnectWaitTime());
      EngineConnectionManager.getOrCreateInstance(null).reConnectViewer(mainContext);
    } catch (Exception e) {
      AppUtil.resetConnection(mainContext);
      throw new ServerException(this, 20003, e);
    }
  }
  
  /**
   * Request base url.
   * 
   * @throws ServerException
   * the server exception
   */
  public void requestBaseUrl() throws ServerException {
    // Finds the base URL by requesting GATE1010 on the current address. A pending subdomain from
    // requestSubdomainAuth takes priority over getBaseAddress and is used up: both subdomain
    // fields are cleared before the request, so a retry after a failure goes back to the normal
    // host. Any exception, including a malformed final URL, becomes 20002.
    RemoteCallLogger.info(logTag, "requestBaseUrl");
    String domain = this.getBaseAddress();
    if (this.subdomain != null && this.subdomain.length() > 0) {
      if (sslEnabled) {
        domain = "https://" + subdomain;
      } else {
        domain = "http://" + subdomain;
      }
      
      RemoteCallLogger.info(logTag, domain);
      
      this.subdomainRelayAddr = null;
      this.subdomain = null;
    }
    
    try {
      WebQueryClient client = new WebQueryClient();
      // baseUrl is set before the request so that the failure log below reports the URL that was
      // tried.
      this.baseUrl = AppUtil.normalizeUrl(domain);
      client.requestQuery(this.baseUrl + "WebRelay/GATE1010", "");
      
      // follow a redirect: rebuild the base url from the final location
      if (client.getUrl().toString().contains(domain) == false) {
        // Example: a final URL with protocol https, some host and no explicit port makes getPort
        // return -1, so the base becomes that protocol and host with :443 appended. http gets :80
        // instead, and an explicit port such as 8443 is kept.
        URL loc = new URL(client.getUrl().toString());
        this.baseUrl = "";
        this.baseUrl += loc.getProtocol();
        this.baseUrl += "://" + loc.getHost();
        if (loc.getPort() <= 0) {
          if (loc.getProtocol().compareToIgnoreCase("https") == 0) {
            this.baseUrl += ":" + "443";
          } else {
            this.baseUrl += ":" + "80";
          }
        } else {
          this.baseUrl += ":" + Integer.toString(loc.getPort());
        }
        this.baseUrl = AppUtil.normalizeUrl(this.baseUrl);
      }
    } catch (Exception e) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false,
          this.baseUrl + "WebRelay/GATE1010", e.getMessage());
      throw new ServerException(this, 20002, e);
    }
  }
  
  /**
   * Same as requestBaseUrl, except that GATE1010 is sent with postForm instead of requestQuery.
   */
  public void requestBaseUrlAsync() throws ServerException {
    
    RemoteCallLogger.info(logTag, "requestBaseUrl");
    String domain = this.getBaseAddress();
    
    if (this.subdomain != null && this.subdomain.length() > 0) {
      if (sslEnabled) {
        domain = "https://" + subdomain;
      } else {
        domain = "http://" + subdomain;
      }
      
      RemoteCallLogger.info(logTag, domain);
      
      this.subdomainRelayAddr = null;
      this.subdomain = null;
    }
    
    try {
      WebQueryClient client = new WebQueryClient();
      this.baseUrl = AppUtil.normalizeUrl(domain);
      client.postForm(this.baseUrl + "WebRelay/GATE1010", "");
      
      if (client.getUrl().toString().contains(domain) == false) {
        URL loc = new URL(client.getUrl().toString());
        this.baseUrl = "";
        this.baseUrl += loc.getProtocol();
        this.baseUrl += "://" + loc.getHost();
        if (loc.getPort() <= 0) {
          if (loc.getProtocol().compareToIgnoreCase("https") == 0) {
            this.baseUrl += ":" + "443";
          } else {
            this.baseUrl += ":" + "80";
          }
        } else {
          this.baseUrl += ":" + Integer.toString(loc.getPort());
        }
        this.baseUrl = AppUtil.normalizeUrl(this.baseUrl);
      }
    } catch (Exception e) {
      AnalyticsLogger.getInstance().logWebConnectCheck(false, false,
          this.baseUrl + "WebRelay/GATE1010", e.getMessage());
      throw new ServerException(this, 20002, e);
    }
    
  }
  
  /*
   * Common basic info request for both mobile and web-based clients.
   * requestBasicInfoAsync and requestBasicInfoSilent follow the same steps.
   */
  public void requestBasicInfo(short type, String param) throws ServerException {
    // Main GATE100M request. The number goes out as mobile_no or conn_no, along with the device IP
    // and MAC address and the fixed Android OS and PC name values. On retcode 100 it fills every
    // config holder and public field, then builds and sends RemoteCallOptions; other retcodes go
    // to handleRetcodeError. Integer.parseInt on a missing or non-numeric key throws inside the
    // try, and that exception is handled by the catch below.
    RemoteCallLogger.info(logTag, "requestBasicInfo");
    // Once a session URL has been stored by a successful sendOptions, every later call returns at
    // once, until the session ends (AppStateHelper.clearSession clears sessionUrl).
    if (sessionUrl != null) {
      return;
    }
    
    // A fresh map for each call, so values from an earlier session do not mix in; within this call
    // the redirect response and the final response share it.
    this.configValues = new HashMap<String, String>();
    
    WebQueryClient client = new WebQueryClient(true);
    
    ParamMap map = new ParamMap();
    
    // Built from getBaseAddress rather than baseUrl, so this path does not need requestBaseUrl to
    // have run.
    String formAction = AppUtil.normalizeUrl(this.getBaseAddress())
        + "WebRelay/GATE100M";
    RemoteCallLogger.info(logTag, "GateInfo requestBasicInfo callPage : " + formAction);
    
    try {
      if (type == GateInfo.mobileType) {
        map.put("mobile_no", param);
      } else {
        map.put("conn_no", param);
      }
      map.put("customerlocaladdr", SystemInfo.getIpAddress());
      map.put("customermac", SystemInfo.getMacAddress());
      map.put("customeros", "Android");
      map.put("customerpcname", "Android");
      RemoteCallLogger.info(logTag, "requestBasicInfo : " + map.toQueryString());
      RemoteCallLogger.info(logTag,
          "GateInfo requestBasicInfo param : " + map.toQueryString());
      String response = client.requestQuery(formAction, map.toQueryString());
      // Redirect to a subdomain: the first response is parsed so that subdomain_auth_addr can be
      // read, and the same parameters are sent to GATE100M again on that host with the current
      // scheme. The test is a case-insensitive search of the raw text, so the key appearing
      // anywhere in the body triggers it.
      if (response.toLowerCase().contains("subdomain_auth_addr")) {
        parseConfig(new JSONObject(response));
        formAction = AppUtil.normalizeUrl(buildUrl(getConfigValue("subdomain_auth_addr")))
            + "WebRelay/GATE100M";
        response = client.requestQuery(formAction, map.toQueryString());
      }
      
      // An empty final body throws 20007, and the retcode logged with it is whatever an earlier
      // parse in this call stored.
      if (response == "") {
        String strRetCode = getConfigValue("retcode");
        AnalyticsLogger.getInstance().logWebCallCheck(Integer.parseInt(strRetCode), formAction,
            String.valueOf(20007));
        throw new ServerException(this, 20007, new Exception());
      }
      
      parseConfig(new JSONObject(response));
      // Options are applied before the retcode test, so the AppState flags change even when the
      // request is then rejected.
      this.applyConfigOptions(this.getConfigValue("ConfigFunction"),
          this.getConfigValue("ConfigOption"));
      
      if (this.getConfigValue("retcode").equals("100")) {
        this.updateConfig = new UpdateConfig();
        
        this.updateConfig.group = this.getConfigValue("UpdateGroup");
        this.updateConfig.serverAddr = this.getConfigValue("UpdateServerAddr");
        // Port and type keys go through Integer.parseInt, so each one must be present and numeric
        // or the whole response is rejected.
        this.updateConfig.serverPort = Integer
            .parseInt(this.getConfigValue("UpdateServerPort"));
        this.updateConfig.workDir = this.getConfigValue("WorkDir");
        this.updateConfig.allowNewUpdate = TextUtils.equals(
            getConfigValue("AllowNewUpdate"), "1");
        
        this.installPath = new InstallPathConfig();
        this.installPath.installDir = this.getConfigValue("InstallDir");
        
        this.connectInfo = new ConnectInfo();
        
        this.connectInfo.applicationType = Integer.parseInt(this
            .getConfigValue("ApplicationType"));
        this.connectInfo.roomId = this.getConfigValue("RoomId");
        this.connectInfo.agentId = this.getConfigValue("AgentId");
        this.connectInfo.guid = this.getConfigValue("Guid");
        RemoteCallLogger.info(logTag, "guid : " + this.connectInfo.guid);
        AnalyticsLogger.getInstance().setSessionId(this.connectInfo.guid);
        this.connectInfo.productKey = this.getConfigValue("ProductKey");
        
        // Starts at productTypeCall so that an unrecognised ProductKey counts as a call product;
        // for example, "RHELP" gives 1 and "XYZ" gives 0.
        this.connectInfo.productType = productTypeCall;
        if (this.connectInfo.productKey.compareTo("RCALL") == 0) {
          this.connectInfo.productType = productTypeCall;
        } else if (this.connectInfo.productKey.compareTo("RSALE") == 0) {
          this.connectInfo.productType = productTypeSale;
        } else if (this.connectInfo.productKey.compareTo("RHELP") == 0) {
          this.connectInfo.productType = productTypeHelp;
        }
        
        this.connectInfo.sessionServerAddr = this.getConfigValue("SessionSVR");
        this.connectInfo.sessionServerPort = Integer.parseInt(this
            .getConfigValue("SessionPort"));
        
        this.connectInfo.updateServerAddr = this.getConfigValue("UpdateSVR");
        this.connectInfo.updateServerPort = Integer.parseInt(this.getConfigValue("UpdatePort"));
        
        this.connectInfo.initPageUrl = this.getConfigValue("URL_InitPage");
        this.connectInfo.connectPageUrl = this.getConfigValue("URL_ConnectPage");
        this.connectInfo.reconnectPageUrl = this.getConfigValue("URL_ReConnectPage");
        
        // Published to AppState before sendOptions runs, so it is set even when sending the
        // options fails.
        AppState.connectPageUrl = this.connectInfo.connectPageUrl;
        
        this.settings = new SettingsConfig();
        
        this.settings.productCode = this.getConfigValue("ProductDesc");
        this.settings.agentLogFileRecord = TextUtils.equals(
            getConfigValue("AgentLogDileRecord"), "1");
        this.settings.hostLogFileRecord = TextUtils.equals(
            getConfigValue("HostLogDileRecord"), "1");
        
        // containsKey guards the parse, so a missing RealSSL leaves realSsl as it was; a present
        // but non-numeric value still throws.
        if (configValues.containsKey("RealSSL")) {
          realSsl = Integer.parseInt(this.getConfigValue("RealSSL").trim());
        }
        RemoteCallLogger.info(logTag, "r.s. : " + realSsl);
        this.vhubAddr = this.getConfigValue("VhubAddr");
        this.vhubIp = this.getConfigValue("VhubIP");
        this.vhubPort = Integer.parseInt(this.getConfigValue("VhubPort"));
        
        this.viewerAddr = this.getConfigValue("ViewerAddr");
        this.viewerIp = this.getConfigValue("ViewerIP");
        if (TextUtils.isEmpty(this.viewerIp)) {
          this.viewerIp = this.viewerAddr;
        }
        this.viewerPort = Integer.parseInt(this.getConfigValue("ViewerPort"));
        this.viewerId = this.getConfigValue("ViewerID");
        viewerName = this.getConfigValue("ViewerName");
        
        this.ctrlCode = Integer.parseInt(this.getConfigValue("ctrlcode"));
        this.localRecord = isFlagSet(this.getConfigValue("LocalRecordClient"));
        
        // Fixed defaults, reset on every success rather than taken from the response.
        this.playerSetupExe = "";
        this.guideDlgType = 0;
        this.guideNotMin = 0;
        this.ctrlMsgHide = false;
        this.useCrc = false;
        
        this.uninstall = isFlagSet(this.getConfigValue("Uninstall"));
        
        // Every %26 in these URLs is turned back into &; for example, a%26b becomes a&b. The
        // pattern holds no regex metacharacters, so replaceAll matches it literally.
        this.endMsgUrl = this.getConfigValue("Url_Endmsg").replaceAll("%26", "&");
        this.endlinkUrl = this.getConfigValue("EndlinkURL").replaceAll("%26", "&");
        this.closeSessionUrl = this.getConfigValue("Url_CloseSession")
            .replaceAll("%26", "&");
        this.customChatUrl = this.getConfigValue("Url_CustomChat").replaceAll("%26", "&");
        
        this.afterAgree = isFlagSet(this.getConfigValue("AfterAgree"));
        this.useSslConfig = isFlagSet(this.getConfigValue("UseSSL"));
        
        this.updateServerAddr = this.getConfigValue("UpdateSvrAddr");
        this.updateServerPort = Integer.parseInt(this.getConfigValue("UpdateSvrPort"));
        this.updateServerWorkDir = this.getConfigValue("UpdateSvrDir");
        
        // Copies the gathered values into a RemoteCallOptions. The fields not taken from the
        // response are fixed here: no unicode, no auto proxy, engine mode 1, start session 0, no
        // terminal service, and file logging on.
        RemoteCallOptions remoteCallOptions = new RemoteCallOptions();
        remoteCallOptions.isUnicode = false;
        remoteCallOptions.productCode = connectInfo.productType;
        remoteCallOptions.isAutoProxy = false;
        
        remoteCallOptions.isDeleteAfterRemoteControl = this.uninstall;
        
        remoteCallOptions.roomID = connectInfo.roomId;
        remoteCallOptions.viewerID = this.viewerId;
        remoteCallOptions.viewerName = viewerName;
        remoteCallOptions.viewerGUID = connectInfo.guid;
        
        remoteCallOptions.viewerAddress = this.viewerAddr;
        remoteCallOptions.viewerIP = this.viewerIp;
        remoteCallOptions.viewerPort = this.viewerPort;
        remoteCallOptions.vHubAddress = this.vhubAddr;
        remoteCallOptions.vHubIP = this.vhubIp;
        remoteCallOptions.vHubPort = this.vhubPort;
        
        remoteCallOptions.isUseApproval = this.afterAgree;
        remoteCallOptions.controlCode = this.ctrlCode;
        remoteCallOptions.isAutoCAM = this.localRecord;
        remoteCallOptions.rsfxPlayerSetup = this.playerSetupExe;
        
        remoteCallOptions.endMsgPageURL = this.endMsgUrl;
        remoteCallOptions.customEndPageURL = this.endlinkUrl;
        remoteCallOptions.closeSessionPageURL = this.closeSessionUrl;
        remoteCallOptions.customChatURL = this.customChatUrl;
        remoteCallOptions.connectPageURL = this.connectInfo.connectPageUrl;
        remoteCallOptions.rebootReconnectPageURL = this.connectInfo.reconnectPageUrl;
        
        remoteCallOptions.guideDlgType = this.guideDlgType;
        remoteCallOptions.guideDlgNotMin = this.guideNotMin;
        remoteCallOptions.controlMsgHide = this.ctrlMsgHide ? 1 : 0;
        
        // encryptKey is not assigned anywhere in this class, so it carries whatever other code has
        // set on it.
        remoteCallOptions.encryptKey = this.encryptKey;
        remoteCallOptions.isUseSSL = this.useSslConfig;
        remoteCallOptions.isUseCRC = this.useCrc;
        
        remoteCallOptions.engineMode = 1;
        
        remoteCallOptions.updateServerAddress = this.updateServerAddr;
        remoteCallOptions.updateServerPort = this.updateServerPort;
        remoteCallOptions.updateWorkDirectory = this.updateServerWorkDir;
        
        remoteCallOptions.startSessionID = 0;
        remoteCallOptions.isTerminalService = false;
        
        remoteCallOptions.isLogFileRecord = true;
        
        remoteCallOptions.serverRecord = AppState.serverRecordOption;
        remoteCallOptions.fsslMode = realSsl;
        
        // The ConnectionInfo statics are set before sendOptions, so they hold the new viewer and
        // host ids even if sending fails.
        ConnectionInfo.viewerName = GateInfo.viewerName;
        ConnectionInfo.viewerId = this.viewerId;
        ConnectionInfo.hostId = this.getConfigValue("UsrId");
        
        // The session URL, the ConnManager statics and web mode (the close screen's Reconnect) are
        // set only when sendOptions reports success. If it fails, sessionUrl stays null and a later
        // call will query again.
        if (remoteCallOptions.sendOptions()) {
          this.sessionUrl = remoteCallOptions.store.toQueryString();
          
          ConnManager.userId = connectInfo.agentId;
          ConnManager.deviceId = connectInfo.roomId;
          ConnManager.reconnUrl = sessionUrl;
          AppState.webMode = true;
        }
        
        // Logged as a passed pincode check whether or not sendOptions succeeded.
        AnalyticsLogger.getInstance().logPincodeCheck(true, param);
      } else {
        handleRetcodeError(param, formAction);
      }
    } catch (Exception e) {
      RemoteCallLogger.info(logTag, e.getMessage());
      // A ServerException thrown above already carries its code (a refused pincode is 20001).
      if (e instanceof ServerException) {
        throw (ServerException) e;
      }
      
      // Transport errors are classified by substrings of the message: ERROR_SSL_PEER gives 20021,
      // ERROR_SSL_HANDSHAKE 20022 and ERROR_IO_EXCEPTION 20020. The two SSL cases pass true as the
      // second flag to the analytics call. Everything else goes to handleRequestError, which
      // always throws.
      if (e.getMessage().contains("ERROR_SSL_PEER")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20021, e);
      } else if (e.getMessage().contains("ERROR_SSL_HANDSHAKE")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20022, e);
      } else if (e.getMessage().contains("ERROR_IO_EXCEPTION")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, false, formAction,
            e.getMessage());
        throw new ServerException(this, 20020, e);
      }
      
      handleRequestError(e, param, formAction);
    }
  }
  
  /**
   * Same steps and error mapping as requestBasicInfo, except that both GATE100M requests go
   * through postForm instead of requestQuery.
   */
  public void requestBasicInfoAsync(short type, String param) throws ServerException {
    RemoteCallLogger.info(logTag, "requestBasicInfo");
    if (sessionUrl != null) {
      return;
    }
    
    this.configValues = new HashMap<String, String>();
    
    WebQueryClient client = new WebQueryClient(true);
    
    ParamMap map = new ParamMap();
    
    String formAction = AppUtil.normalizeUrl(this.getBaseAddress())
        + "WebRelay/GATE100M";
    RemoteCallLogger.info(logTag, "GateInfo requestBasicInfo callPage : " + formAction);
    
    try {
      if (type == GateInfo.mobileType) {
        map.put("mobile_no", param);
      } else {
        map.put("conn_no", param);
      }
      map.put("customerlocaladdr", SystemInfo.getIpAddress());
      map.put("customermac", SystemInfo.getMacAddress());
      map.put("customeros", "Android");
      map.put("customerpcname", "Android");
      RemoteCallLogger.info(logTag, "requestBasicInfo : " + map.toQueryString());
      RemoteCallLogger.info(logTag,
          "GateInfo requestBasicInfo param : " + map.toQueryString());
      String response = client.postForm(formAction, map.toQueryString());
      if (response.toLowerCase().contains("subdomain_auth_addr")) {
        parseConfig(new JSONObject(response));
        formAction = AppUtil.normalizeUrl(buildUrl(getConfigValue("subdomain_auth_addr")))
            + "WebRelay/GATE100M";
        response = client.postForm(formAction, map.toQueryString());
      }
      
      if (response == "") {
        String strRetCode = getConfigValue("retcode");
        AnalyticsLogger.getInstance().logWebCallCheck(Integer.parseInt(strRetCode), formAction,
            String.valueOf(20007));
        throw new ServerException(this, 20007, new Exception());
      }
      
      parseConfig(new JSONObject(response));
      this.applyConfigOptions(this.getConfigValue("ConfigFunction"),
          this.getConfigValue("ConfigOption"));
      
      if (this.getConfigValue("retcode").equals("100")) {
        this.updateConfig = new UpdateConfig();
        
        this.updateConfig.group = this.getConfigValue("UpdateGroup");
        this.updateConfig.serverAddr = this.getConfigValue("UpdateServerAddr");
        this.updateConfig.serverPort = Integer
            .parseInt(this.getConfigValue("UpdateServerPort"));
        this.updateConfig.workDir = this.getConfigValue("WorkDir");
        this.updateConfig.allowNewUpdate = TextUtils.equals(
            getConfigValue("AllowNewUpdate"), "1");
        
        this.installPath = new InstallPathConfig();
        this.installPath.installDir = this.getConfigValue("InstallDir");
        
        this.connectInfo = new ConnectInfo();
        
        this.connectInfo.applicationType = Integer.parseInt(this
            .getConfigValue("ApplicationType"));
        this.connectInfo.roomId = this.getConfigValue("RoomId");
        this.connectInfo.agentId = this.getConfigValue("AgentId");
        this.connectInfo.guid = this.getConfigValue("Guid");
        RemoteCallLogger.info(logTag, "guid : " + this.connectInfo.guid);
        AnalyticsLogger.getInstance().setSessionId(this.connectInfo.guid);
        this.connectInfo.productKey = this.getConfigValue("ProductKey");
        
        this.connectInfo.productType = productTypeCall;
        if (this.connectInfo.productKey.compareTo("RCALL") == 0) {
          this.connectInfo.productType = productTypeCall;
        } else if (this.connectInfo.productKey.compareTo("RSALE") == 0) {
          this.connectInfo.productType = productTypeSale;
        } else if (this.connectInfo.productKey.compareTo("RHELP") == 0) {
          this.connectInfo.productType = productTypeHelp;
        }
        
        this.connectInfo.sessionServerAddr = this.getConfigValue("SessionSVR");
        this.connectInfo.sessionServerPort = Integer.parseInt(this
            .getConfigValue("SessionPort"));
        
        this.connectInfo.updateServerAddr = this.getConfigValue("UpdateSVR");
        this.connectInfo.updateServerPort = Integer.parseInt(this.getConfigValue("UpdatePort"));
        
        this.connectInfo.initPageUrl = this.getConfigValue("URL_InitPage");
        this.connectInfo.connectPageUrl = this.getConfigValue("URL_ConnectPage");
        this.connectInfo.reconnectPageUrl = this.getConfigValue("URL_ReConnectPage");
        
        AppState.connectPageUrl = this.connectInfo.connectPageUrl;
        
        this.settings = new SettingsConfig();
        
        this.settings.productCode = this.getConfigValue("ProductDesc");
        this.settings.agentLogFileRecord = TextUtils.equals(
            getConfigValue("AgentLogDileRecord"), "1");
        this.settings.hostLogFileRecord = TextUtils.equals(
            getConfigValue("HostLogDileRecord"), "1");
        
        if (configValues.containsKey("RealSSL")) {
          realSsl = Integer.parseInt(this.getConfigValue("RealSSL").trim());
        }
        
        RemoteCallLogger.info(logTag, "r.s. : " + realSsl);
        
        this.vhubAddr = this.getConfigValue("VhubAddr");
        this.vhubIp = this.getConfigValue("VhubIP");
        this.vhubPort = Integer.parseInt(this.getConfigValue("VhubPort"));
        
        this.viewerAddr = this.getConfigValue("ViewerAddr");
        this.viewerIp = this.getConfigValue("ViewerIP");
        if (TextUtils.isEmpty(this.viewerIp)) {
          this.viewerIp = this.viewerAddr;
        }
        this.viewerPort = Integer.parseInt(this.getConfigValue("ViewerPort"));
        this.viewerId = this.getConfigValue("ViewerID");
        viewerName = this.getConfigValue("ViewerName");
        
        this.ctrlCode = Integer.parseInt(this.getConfigValue("ctrlcode"));
        this.localRecord = isFlagSet(this.getConfigValue("LocalRecordClient"));
        
        this.playerSetupExe = "";
        this.guideDlgType = 0;
        this.guideNotMin = 0;
        this.ctrlMsgHide = false;
        this.useCrc = false;
        
        this.uninstall = isFlagSet(this.getConfigValue("Uninstall"));
        
        this.endMsgUrl = this.getConfigValue("Url_Endmsg").replaceAll("%26", "&");
        this.endlinkUrl = this.getConfigValue("EndlinkURL").replaceAll("%26", "&");
        this.closeSessionUrl = this.getConfigValue("Url_CloseSession")
            .replaceAll("%26", "&");
        this.customChatUrl = this.getConfigValue("Url_CustomChat").replaceAll("%26", "&");
        
        this.afterAgree = isFlagSet(this.getConfigValue("AfterAgree"));
        this.useSslConfig = isFlagSet(this.getConfigValue("UseSSL"));
        
        this.updateServerAddr = this.getConfigValue("UpdateSvrAddr");
        this.updateServerPort = Integer.parseInt(this.getConfigValue("UpdateSvrPort"));
        this.updateServerWorkDir = this.getConfigValue("UpdateSvrDir");
        
        RemoteCallOptions remoteCallOptions = new RemoteCallOptions();
        remoteCallOptions.isUnicode = false;
        remoteCallOptions.productCode = connectInfo.productType;
        remoteCallOptions.isAutoProxy = false;
        
        remoteCallOptions.isDeleteAfterRemoteControl = this.uninstall;
        
        remoteCallOptions.roomID = connectInfo.roomId;
        remoteCallOptions.viewerID = this.viewerId;
        remoteCallOptions.viewerName = viewerName;
        remoteCallOptions.viewerGUID = connectInfo.guid;
        
        remoteCallOptions.viewerAddress = this.viewerAddr;
        remoteCallOptions.viewerIP = this.viewerIp;
        remoteCallOptions.viewerPort = this.viewerPort;
        remoteCallOptions.vHubAddress = this.vhubAddr;
        remoteCallOptions.vHubIP = this.vhubIp;
        remoteCallOptions.vHubPort = this.vhubPort;
        
        remoteCallOptions.isUseApproval = this.afterAgree;
        remoteCallOptions.controlCode = this.ctrlCode;
        remoteCallOptions.isAutoCAM = this.localRecord;
        remoteCallOptions.rsfxPlayerSetup = this.playerSetupExe;
        
        remoteCallOptions.endMsgPageURL = this.endMsgUrl;
        remoteCallOptions.customEndPageURL = this.endlinkUrl;
        remoteCallOptions.closeSessionPageURL = this.closeSessionUrl;
        remoteCallOptions.customChatURL = this.customChatUrl;
        remoteCallOptions.connectPageURL = this.connectInfo.connectPageUrl;
        remoteCallOptions.rebootReconnectPageURL = this.connectInfo.reconnectPageUrl;
        
        remoteCallOptions.guideDlgType = this.guideDlgType;
        remoteCallOptions.guideDlgNotMin = this.guideNotMin;
        remoteCallOptions.controlMsgHide = this.ctrlMsgHide ? 1 : 0;
        
        remoteCallOptions.encryptKey = this.encryptKey;
        remoteCallOptions.isUseSSL = this.useSslConfig;
        remoteCallOptions.isUseCRC = this.useCrc;
        
        remoteCallOptions.engineMode = 1;
        
        remoteCallOptions.updateServerAddress = this.updateServerAddr;
        remoteCallOptions.updateServerPort = this.updateServerPort;
        remoteCallOptions.updateWorkDirectory = this.updateServerWorkDir;
        
        remoteCallOptions.startSessionID = 0;
        remoteCallOptions.isTerminalService = false;
        
        remoteCallOptions.isLogFileRecord = true;
        
        remoteCallOptions.serverRecord = AppState.serverRecordOption;
        remoteCallOptions.fsslMode = realSsl;
        
        ConnectionInfo.viewerName = GateInfo.viewerName;
        ConnectionInfo.viewerId = this.viewerId;
        ConnectionInfo.hostId = this.getConfigValue("UsrId");
        
        if (remoteCallOptions.sendOptions()) {
          this.sessionUrl = remoteCallOptions.store.toQueryString();
          
          ConnManager.userId = connectInfo.agentId;
          ConnManager.deviceId = connectInfo.roomId;
          ConnManager.reconnUrl = sessionUrl;
          AppState.webMode = true;
        }
        
        AnalyticsLogger.getInstance().logPincodeCheck(true, param);
      } else {
        handleRetcodeError(param, formAction);
      }
    } catch (Exception e) {
      RemoteCallLogger.info(logTag, e.getMessage());
      // A ServerException thrown above already carries its code (a refused pincode is 20001).
      if (e instanceof ServerException) {
        throw (ServerException) e;
      }
      
      if (e.getMessage().contains("ERROR_SSL_PEER")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20021, e);
      } else if (e.getMessage().contains("ERROR_SSL_HANDSHAKE")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20022, e);
      } else if (e.getMessage().contains("ERROR_IO_EXCEPTION")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, false, formAction,
            e.getMessage());
        throw new ServerException(this, 20020, e);
      }
      
      handleRequestError(e, param, formAction);
    }
  }
  
  /**
   * Same steps as requestBasicInfo, with postForm and a WebQueryClient built without arguments,
   * but with less logging: no start entry, no guid entry and no passed-pincode log on success.
   * formAction is only assigned inside the try, so the catch reports whatever value it had reached
   * by the time of the failure.
   */
  public void requestBasicInfoSilent(short type, String param) throws ServerException {
    
    String formAction = "";
    if (sessionUrl != null) {
      return;
    }
    
    this.configValues = new HashMap<String, String>();
    
    WebQueryClient client = new WebQueryClient();
    
    ParamMap map = new ParamMap();
    
    try {
      if (type == GateInfo.mobileType) {
        map.put("mobile_no", param);
      } else {
        map.put("conn_no", param);
      }
      map.put("customerlocaladdr", SystemInfo.getIpAddress());
      map.put("customermac", SystemInfo.getMacAddress());
      map.put("customeros", "Android");
      map.put("customerpcname", "Android");
      
      RemoteCallLogger.info(logTag, "requestBasicInfo : " + map.toQueryString());
      formAction = AppUtil.normalizeUrl(this.getBaseAddress())
          + "WebRelay/GATE100M";
      RemoteCallLogger.info(logTag, "GateInfo requestBasicInfo callPage : " + formAction);
      RemoteCallLogger.info(logTag,
          "GateInfo requestBasicInfo param : " + map.toQueryString());
      String response = client.postForm(formAction, map.toQueryString());
      if (response.toLowerCase().contains("subdomain_auth_addr")) {
        parseConfig(new JSONObject(response));
        formAction = AppUtil.normalizeUrl(buildUrl(getConfigValue("subdomain_auth_addr")))
            + "WebRelay/GATE100M";
        response = client.postForm(formAction, map.toQueryString());
      }
      
      if (response == "") {
        String strRetCode = getConfigValue("retcode");
        AnalyticsLogger.getInstance().logWebCallCheck(Integer.parseInt(strRetCode), formAction,
            String.valueOf(20007));
        throw new ServerException(this, 20007, new Exception());
      }
      
      parseConfig(new JSONObject(response));
      this.applyConfigOptions(this.getConfigValue("ConfigFunction"),
          this.getConfigValue("ConfigOption"));
      
      if (this.getConfigValue("retcode").equals("100")) {
        this.updateConfig = new UpdateConfig();
        
        this.updateConfig.group = this.getConfigValue("UpdateGroup");
        this.updateConfig.serverAddr = this.getConfigValue("UpdateServerAddr");
        this.updateConfig.serverPort = Integer
            .parseInt(this.getConfigValue("UpdateServerPort"));
        this.updateConfig.workDir = this.getConfigValue("WorkDir");
        this.updateConfig.allowNewUpdate = TextUtils.equals(
            getConfigValue("AllowNewUpdate"), "1");
        
        this.installPath = new InstallPathConfig();
        this.installPath.installDir = this.getConfigValue("InstallDir");
        
        this.connectInfo = new ConnectInfo();
        
        this.connectInfo.applicationType = Integer.parseInt(this
            .getConfigValue("ApplicationType"));
        this.connectInfo.roomId = this.getConfigValue("RoomId");
        this.connectInfo.agentId = this.getConfigValue("AgentId");
        this.connectInfo.guid = this.getConfigValue("Guid");
        AnalyticsLogger.getInstance().setSessionId(this.connectInfo.guid);
        this.connectInfo.productKey = this.getConfigValue("ProductKey");
        
        this.connectInfo.productType = productTypeCall;
        if (this.connectInfo.productKey.compareTo("RCALL") == 0) {
          this.connectInfo.productType = productTypeCall;
        } else if (this.connectInfo.productKey.compareTo("RSALE") == 0) {
          this.connectInfo.productType = productTypeSale;
        } else if (this.connectInfo.productKey.compareTo("RHELP") == 0) {
          this.connectInfo.productType = productTypeHelp;
        }
        
        this.connectInfo.sessionServerAddr = this.getConfigValue("SessionSVR");
        this.connectInfo.sessionServerPort = Integer.parseInt(this
            .getConfigValue("SessionPort"));
        
        this.connectInfo.updateServerAddr = this.getConfigValue("UpdateSVR");
        this.connectInfo.updateServerPort = Integer.parseInt(this.getConfigValue("UpdatePort"));
        
        this.connectInfo.initPageUrl = this.getConfigValue("URL_InitPage");
        this.connectInfo.connectPageUrl = this.getConfigValue("URL_ConnectPage");
        this.connectInfo.reconnectPageUrl = this.getConfigValue("URL_ReConnectPage");
        
        AppState.connectPageUrl = this.connectInfo.connectPageUrl;
        
        this.settings = new SettingsConfig();
        
        this.settings.productCode = this.getConfigValue("ProductDesc");
        this.settings.agentLogFileRecord = TextUtils.equals(
            getConfigValue("AgentLogDileRecord"), "1");
        this.settings.hostLogFileRecord = TextUtils.equals(
            getConfigValue("HostLogDileRecord"), "1");
        
        if (configValues.containsKey("RealSSL")) {
          realSsl = Integer.parseInt(this.getConfigValue("RealSSL").trim());
        }
        RemoteCallLogger.info(logTag, "r.s. : " + realSsl);
        
        this.vhubAddr = this.getConfigValue("VhubAddr");
        this.vhubIp = this.getConfigValue("VhubIP");
        this.vhubPort = Integer.parseInt(this.getConfigValue("VhubPort"));
        
        this.viewerAddr = this.getConfigValue("ViewerAddr");
        this.viewerIp = this.getConfigValue("ViewerIP");
        if (TextUtils.isEmpty(this.viewerIp)) {
          this.viewerIp = this.viewerAddr;
        }
        this.viewerPort = Integer.parseInt(this.getConfigValue("ViewerPort"));
        this.viewerId = this.getConfigValue("ViewerID");
        viewerName = this.getConfigValue("ViewerName");
        
        this.ctrlCode = Integer.parseInt(this.getConfigValue("ctrlcode"));
        this.localRecord = isFlagSet(this.getConfigValue("LocalRecordClient"));
        
        this.playerSetupExe = "";
        this.guideDlgType = 0;
        this.guideNotMin = 0;
        this.ctrlMsgHide = false;
        this.useCrc = false;
        
        this.uninstall = isFlagSet(this.getConfigValue("Uninstall"));
        
        this.endMsgUrl = this.getConfigValue("Url_Endmsg").replaceAll("%26", "&");
        this.endlinkUrl = this.getConfigValue("EndlinkURL").replaceAll("%26", "&");
        this.closeSessionUrl = this.getConfigValue("Url_CloseSession")
            .replaceAll("%26", "&");
        this.customChatUrl = this.getConfigValue("Url_CustomChat").replaceAll("%26", "&");
        
        this.afterAgree = isFlagSet(this.getConfigValue("AfterAgree"));
        this.useSslConfig = isFlagSet(this.getConfigValue("UseSSL"));
        
        this.updateServerAddr = this.getConfigValue("UpdateSvrAddr");
        this.updateServerPort = Integer.parseInt(this.getConfigValue("UpdateSvrPort"));
        this.updateServerWorkDir = this.getConfigValue("UpdateSvrDir");
        
        RemoteCallOptions remoteCallOptions = new RemoteCallOptions();
        remoteCallOptions.isUnicode = false;
        remoteCallOptions.productCode = connectInfo.productType;
        remoteCallOptions.isAutoProxy = false;
        
        remoteCallOptions.isDeleteAfterRemoteControl = this.uninstall;
        
        remoteCallOptions.roomID = connectInfo.roomId;
        remoteCallOptions.viewerID = this.viewerId;
        remoteCallOptions.viewerName = viewerName;
        remoteCallOptions.viewerGUID = connectInfo.guid;
        
        remoteCallOptions.viewerAddress = this.viewerAddr;
        remoteCallOptions.viewerIP = this.viewerIp;
        remoteCallOptions.viewerPort = this.viewerPort;
        remoteCallOptions.vHubAddress = this.vhubAddr;
        remoteCallOptions.vHubIP = this.vhubIp;
        remoteCallOptions.vHubPort = this.vhubPort;
        
        remoteCallOptions.isUseApproval = this.afterAgree;
        remoteCallOptions.controlCode = this.ctrlCode;
        remoteCallOptions.isAutoCAM = this.localRecord;
        remoteCallOptions.rsfxPlayerSetup = this.playerSetupExe;
        
        remoteCallOptions.endMsgPageURL = this.endMsgUrl;
        remoteCallOptions.customEndPageURL = this.endlinkUrl;
        
        remoteCallOptions.closeSessionPageURL = this.closeSessionUrl;
        remoteCallOptions.customChatURL = this.customChatUrl;
        remoteCallOptions.connectPageURL = this.connectInfo.connectPageUrl;
        remoteCallOptions.rebootReconnectPageURL = this.connectInfo.reconnectPageUrl;
        
        remoteCallOptions.guideDlgType = this.guideDlgType;
        remoteCallOptions.guideDlgNotMin = this.guideNotMin;
        remoteCallOptions.controlMsgHide = this.ctrlMsgHide ? 1 : 0;
        
        remoteCallOptions.encryptKey = this.encryptKey;
        remoteCallOptions.isUseSSL = this.useSslConfig;
        remoteCallOptions.isUseCRC = this.useCrc;
        
        remoteCallOptions.engineMode = 1;
        
        remoteCallOptions.updateServerAddress = this.updateServerAddr;
        remoteCallOptions.updateServerPort = this.updateServerPort;
        remoteCallOptions.updateWorkDirectory = this.updateServerWorkDir;
        
        remoteCallOptions.startSessionID = 0;
        remoteCallOptions.isTerminalService = false;
        
        remoteCallOptions.isLogFileRecord = true;
        
        remoteCallOptions.fsslMode = realSsl;
        
        remoteCallOptions.serverRecord = AppState.serverRecordOption;
        
        ConnectionInfo.viewerName = GateInfo.viewerName;
        ConnectionInfo.viewerId = this.viewerId;
        ConnectionInfo.hostId = this.getConfigValue("UsrId");
        
        if (remoteCallOptions.sendOptions()) {
          this.sessionUrl = remoteCallOptions.store.toQueryString();
          
          ConnManager.userId = connectInfo.agentId;
          ConnManager.deviceId = connectInfo.roomId;
          ConnManager.reconnUrl = sessionUrl;
          AppState.webMode = true;
        }
      } else {
        handleRetcodeError(param, formAction);
      }
    } catch (Exception e) {
      RemoteCallLogger.info(logTag, e.getMessage());
      // A ServerException thrown above already carries its code (a refused pincode is 20001).
      if (e instanceof ServerException) {
        throw (ServerException) e;
      }
      
      if (e.getMessage().contains("ERROR_SSL_PEER")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20021, e);
      } else if (e.getMessage().contains("ERROR_SSL_HANDSHAKE")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, true, formAction,
            e.getMessage());
        throw new ServerException(this, 20022, e);
      } else if (e.getMessage().contains("ERROR_IO_EXCEPTION")) {
        AnalyticsLogger.getInstance().logWebConnectCheck(false, false, formAction,
            e.getMessage());
        throw new ServerException(this, 20020, e);
      }
      
      handleRequestError(e, param, formAction);
    }
  }
  
  /**
   * Request conn no.
   * 
   * @throws ServerException
   * the server exception
   */
  public void requestConnNoAsync() throws ServerException {
    // Same as requestConnNo, but GATE0100 is sent with requestQuery rather than postForm; the
    // success rule, the overwrite of connNo and the 20004 code are unchanged.
    RemoteCallLogger.info(logTag, "requestConnNo");
    boolean result = false;
    String response = "";
    
    WebQueryClient client = new WebQueryClient();
    
    ParamMap param = new ParamMap();
    try {
      param.put("mobile_no", this.mobileNo);
      
      RemoteCallLogger.info(logTag, param.toQueryString());
      response = client.requestQuery(this.baseUrl + "WebRelay/GATE0100",
          param.toQueryString());
      
      if (response != "") {
        JSONObject jObject = new JSONObject(response);
        RemoteCallLogger.info(logTag, jObject.toString(4));
        this.connNo = jObject.getString("conn_no");
        
        result = (jObject.getString("retcode").equals("100") && this.connNo != null && !this.connNo
            .equals(""));
      }
      
      if (!result) {
        throw new ServerException(this, 20004, null);
      }
    } catch (Exception e) {
      throw new ServerException(this, 20004, e);
      
    }
  }
}
