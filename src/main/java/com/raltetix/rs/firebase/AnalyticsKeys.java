/*
 * Holds the event names and parameter keys that AnalyticsLogger writes into Firebase Analytics
 * bundles, plus the int values stored under those keys. Strings with the RSE_ prefix are passed to
 * logEvent as the event name. Strings with the RSP_ prefix, and the i_ codes, name entries inside
 * that event's bundle. Most RSP_ keys work as flags: they are put with the value 1 only when the
 * condition they name holds, so a missing key means the condition did not hold. All fields are
 * static and non-final, and the logger reads them each time it builds an event.
 */
package com.raltetix.rs.firebase;

public class AnalyticsKeys {

    public static String rseManualReconnectFail = "RSE_MANUAL_RECONNECT_FAIL";
    public static String rspManualReconnectFail = "RSP_MANUAL_RECONNECT_FAIL";

    public static String rseAutoReconnectCheck = "RSE_AUTO_RECONNECT_CHECK";
    /**
     * Put by logAutoReconnectCheck when its start argument is true. When it is false, that method
     * puts rspAutoReconnectEnd instead, under the same RSE_AUTO_RECONNECT_CHECK event.
     */
    public static String rspAutoReconnectStart = "RSP_AUTO_RECONNECT_START"; //플래그 1
    public static String rspAutoReconnectEnd = "RSP_AUTO_RECONNECT_END"; //플래그 1

    public static String rspAutoReconnectFail = "RSP_AUTO_RECONNECT_FAIL";
    public static String rseAutoReconnectFail = "RSE_AUTO_RECONNECT_FAIL";

    /**
     * Set to 1 by the reconnect logging methods when AppUtil reports this network type. It is
     * checked separately from rspWifiNetwork, so one bundle can carry both keys, either key, or
     * neither.
     */
    public static String rspNttNetwork = "RSP_NTT_NETWORK";
    public static String rspWifiNetwork = "RSP_WIFI_NETWORK";


    public static String rseEndCheck = "RSE_END_CHECK";
    public static String rspSupportTime = "RSP_SUPPORT_TIME";

    public static String rseEndExit = "RSE_END_EXIT";
    public static String rspExit = "RSP_EXIT";

    public static String terminateAndReconnection = "terminate_and_reconnection";


    public static String rseWebCallCheck = "RSE_WEB_CALL_CHECK";
    /**
     * Holds the caller's numeric code as its value, not a flag. RSP_CALL_URL is also reused by the
     * web connect and web speed events.
     */
    public static String rspErrorCode = "RSP_ERROR_CODE";
    public static String rspCallUrl = "RSP_CALL_URL";

    /**
     * Web Connect Check
     */
    public static String rseWebConnectCheck = "RSE_WEB_CONNECT_CHECK";
    public static String rspWebConnectFail = "RSP_WEB_CONNECT_FAIL"; //플래그 1 연결시도
    public static String rspSslCertFail = "RSP_SSL_CERT_FAIL"; //플래그 1, SSL 검증 실패

    /**
     * Relay Connect Check
     */
    public static String rseRelayConnectCheck = "RSE_RELAY_CONNECT_CHECK";
    /**
     * Both relay fail keys hold the same text, so putting either one writes the same bundle entry.
     * The logger uses only rspRelayConnectFail.
     */
    public static String rspRelayConnectFail = "RSP_RELAY_CONNECT_FAIL"; //플래그 1
    public static String rspRelayConnectFailAlt = "RSP_RELAY_CONNECT_FAIL"; //플래그 1 연결시도
    public static String rspRelayChannelType = "RSP_RELAY_CHANNEL_TYPE";
    /**
     * Written by both the relay connect event and the relay speed event.
     */
    public static String rspRelayAddr = "RSP_RELAY_ADDR"; //연결된 relay address

    /**
     * Web Speed Check
     */
    public static String rseWebSpeedCheck = "RSE_WEB_SPEED_CHECK";
    public static String rspWebDelay = "RSP_WEB_DELAY";

    /**
     * Value stored under flag keys. Flags are added only when true, except RSP_OK, which takes
     * flagOnSecond or statusOff.
     */
    public static int flagOn = 1;

    public static String rseRelaySpeedCheck = "RSE_RELAY_SPEED_CHECK";

    public static String rspYes = "RSP_YES";
    public static String rspRelayDelay = "RSP_RELAY_DELAY";
    public static String rspNo = "RSP_NO";

    public static String rspAppId = "RSP_APP_ID";
    /**
     * Flag key inside the RSE_ERROR_CHECK_I_424 event. The capture status methods log under that
     * same event name but omit this key and put RSP_OK, which is how the two kinds of entry can be
     * told apart.
     */
    public static String i424Code = "i_424";
    public static String rspGuid = "RSP_GUID";

    public static String rseErrorCheckI424 = "RSE_ERROR_CHECK_I_424";
    public static String rspEnd = "RSP_END";

    public static String rspOk = "RSP_OK";
    public static String rspData1 = "RSP_DATA_1";

    public static String rspCaptureCount = "RSP_CAPTURE_COUNT";
    public static String rspData2 = "RSP_DATA_2";

    public static String i426Code = "i_426";
    /**
     * Chunk keys are built by appending a 1-based index to this prefix. A 250-character message
     * becomes RSP_DATA_1, RSP_DATA_2 and RSP_DATA_3.
     */
    public static String rspDataPrefix = "RSP_DATA_";
    public static String rseErrorCheckI426 = "RSE_ERROR_CHECK_I_426"; //데이터는 DATA_1, 2, 3, 4, 5 순으로 들어가도록

    /**
     * Host update Use
     */
    public static String rseUpdateUse = "RSE_UPDATE_USE";

    /**
     * First agree use
     */
    public static int flagOnSecond = 1;
    public static String rseFirstAgreeUse = "RSE_FIRST_AGREE_USE";
    /**
     * Stored under RSP_OK by logCaptureStatusOff; logCaptureStatusOn stores flagOnSecond (1)
     * instead.
     */
    public static int statusOff = 0;
    public static String rspAgreeCheckbox = "RSP_AGREE_CHECKBOX";

    /**
     * Menu Use
     */
    public static int statusNone = 0;
    /**
     * logMenuUse puts exactly one of the five keys that follow. RSP_SUPPORT is the fallback for
     * any type string that matches no case.
     */
    public static String rseMenuUse = "RSE_MENU_USE";
    public static int menuFlagOn = 1;
    public static String rspQa = "RSP_QA";
    public static String rspLine = "RSP_LINE";
    public static String rspDial = "RSP_DIAL";
    public static String rspMessage = "RSP_MESSAGE";
    public static String rspSupport = "RSP_SUPPORT";

    /**
     * Agree Use
     */
    public static String rseAgreeUse = "RSE_AGREE_USE";

    /**
     * Incorrect Use
     */
    public static String rsePincodeCheck = "RSE_PINCODE_CHECK";
    /**
     * Holds the entered number itself as a string value. rspCorrectNum is used instead when the
     * number was accepted.
     */
    public static String rspIncorrectNum = "RSP_INCORRECTNUM";  //문자 입력
    public static String rspCorrectNum = "RSP_CORRECTNUM";  //문자 입력

    /**
     * Manual Reconnect
     */
    public static String rseManualReconnectCheck = "RSE_MANUAL_RECONNECT_CHECK";
    public static String rspManualReconnect = "RSP_MANUAL_RECONNECT";

    /**
     * Manual Reconnect Use
     */
    public static String rseManualReconnectUse = "RSE_MANUAL_RECONNECT_USE";
    /**
     * Put when the user chooses to reconnect. Otherwise logManualReconnectUse puts rspEnd under
     * the same event.
     */
    public static String rspReconnect = "RSP_RECONNECT";
}
