/*
 * Sends usage and connection diagnostics to Firebase Analytics through one shared instance. Each
 * log method builds a fresh Bundle from AnalyticsKeys entries, usually flags set to 1 plus the
 * session id given to setSessionId. It then hands the bundle to logEvent, which forwards it to
 * FirebaseAnalytics and writes a line through RemoteCallLogger. start(Context) must run before any
 * log call, because logEvent uses the static analytics field and only start assigns it. Long free
 * text is cut into 100-character pieces stored as RSP_DATA_1, RSP_DATA_2 and so on. Relay timing
 * keeps a start timestamp between setRelaySpeedCheckStart and setRelaySpeedCheckEnd.
 */
package com.raltetix.rs.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsLogger {

    /**
     * Length in characters of each piece made by splitIntoChunks.
     */
    static final int chunkSize = 100;

    private String tag = "RCFirebaseAnalytics";
    /**
     * Events logged before setSessionId is called carry this initial value under RSP_GUID.
     */
    private String sessionId = "";
    /**
     * Static and assigned only in start. logEvent dereferences it, so any log call made before
     * start throws NullPointerException.
     */
    private static FirebaseAnalytics analytics;
    private static AnalyticsLogger instance;

    /**
     * Wall-clock millis recorded by setRelaySpeedCheckStart. It is set back to 0 after every end
     * call.
     */
    private long speedStartTime;
    private long elapsedTime;
    /**
     * Bounds of 10 seconds and 10 minutes in milliseconds. Only relay timings strictly between
     * them are logged.
     */
    private final int minDelay = 10 * 1000;
    private final int maxDelay = 10 * 60 * 1000;

    //문자열을 100글자씩 나누어 RSP_DATA_1, RSP_DATA_2 순으로 보낸다
    static List<String> splitIntoChunks(String data) {
        // The last piece may be shorter than chunkSize. An empty string yields an empty list, so
        // no data keys are added. A null string throws at length().
        List<String> result = new ArrayList<>();
        int length = data.length();
        for (int i = 0; i < length; i += chunkSize) {
            // Example with 250 characters: i runs 0, 100, 200, giving [0,100), [100,200) and
            // [200,250). The min keeps the last end from passing the string length.
            int end = Math.min(i + chunkSize, length);
            result.add(data.substring(i, end));
        }
        return result;
    }

    public AnalyticsLogger() {

    }

    private String getSessionId() {
        return sessionId;
    }

    /**
     * Lazily creates the shared instance under the class lock. The constructor is public, so other
     * instances can exist; they share the static analytics field but keep their own session id and
     * timer.
     */
    public static synchronized AnalyticsLogger getInstance() {
        if(instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    private void putChunks(Bundle bundle, List<String> chunks) {
        int length = chunks.size();
        for(int i = 0; i < length; i++) {
            // Index i is zero-based while the key suffix is one-based, so chunk 0 becomes
            // RSP_DATA_1.
            bundle.putString(AnalyticsKeys.rspDataPrefix + (i+1), chunks.get(i));
        }
    }

    public void start(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        RemoteCallLogger.info(tag, "FirebaseAnalytics start");
    }

    public void setSessionId(String guid) {
        sessionId = guid;
    }

    //첫 화면 동의 사용
    public void logFirstAgree(boolean isCheck, boolean agree) {
        Bundle bundle = new Bundle();
        // The checkbox flag is added only when ticked, while exactly one of RSP_YES or RSP_NO is
        // always added.
        if(isCheck) {
            bundle.putInt(AnalyticsKeys.rspAgreeCheckbox, AnalyticsKeys.flagOn);
        }
        if(agree) {
            bundle.putInt(AnalyticsKeys.rspYes, AnalyticsKeys.flagOn);
        } else {
            bundle.putInt(AnalyticsKeys.rspNo, AnalyticsKeys.flagOn);
        }

        logEvent(AnalyticsKeys.rseFirstAgreeUse, bundle);
    }

    //동의 사용
    public void logAgreeUse(boolean agree) {
        Bundle bundle = new Bundle();
        if(agree) {
            bundle.putInt(AnalyticsKeys.rspYes, AnalyticsKeys.flagOn);
        } else {
            bundle.putInt(AnalyticsKeys.rspNo, AnalyticsKeys.flagOn);
        }
        logEvent(AnalyticsKeys.rseAgreeUse, bundle);
    }

    //종료 체크
    public void logEndCheck(long endTime) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspEnd, AnalyticsKeys.flagOn);
        // The caller's value is stored as a long as given; no unit conversion happens here.
        bundle.putLong(AnalyticsKeys.rspSupportTime, endTime);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseEndCheck, bundle);
    }

    //종료했을 때
    public void logEndExit() {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspExit, AnalyticsKeys.flagOn);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseEndExit, bundle);
    }

    //자동 연결 시도 후 종료 후
    public void logAutoReconnectCheck(boolean start) {
        Bundle bundle = new Bundle();
        if(start) {
            bundle.putInt(AnalyticsKeys.rspAutoReconnectStart, AnalyticsKeys.flagOn);
        } else {
            bundle.putInt(AnalyticsKeys.rspAutoReconnectEnd, AnalyticsKeys.flagOn);
        }

        // The Wi-Fi and NTT checks are independent, so the bundle may carry both flags, one, or
        // none.
        if(AppUtil.isWifiNetwork()) {
            bundle.putInt(AnalyticsKeys.rspWifiNetwork, AnalyticsKeys.flagOn);
        }

        if(AppUtil.isNttNetwork()) {
            bundle.putInt(AnalyticsKeys.rspNttNetwork, AnalyticsKeys.flagOn);
        }

        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseAutoReconnectCheck, bundle);
    }

    //자동 연결 시도 후 실패
    public void logAutoReconnectFail() {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspAutoReconnectFail, AnalyticsKeys.flagOn);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());

        if(AppUtil.isWifiNetwork()) {
            bundle.putInt(AnalyticsKeys.rspWifiNetwork, AnalyticsKeys.flagOn);
        }

        if(AppUtil.isNttNetwork()) {
            bundle.putInt(AnalyticsKeys.rspNttNetwork, AnalyticsKeys.flagOn);
        }
        logEvent(AnalyticsKeys.rseAutoReconnectFail, bundle);
    }

    //메뉴 상태 - (로스트, 라인, 다이얼, +메시지, 도움받기)
    public void logMenuUse(String type) {
        Bundle bundle = new Bundle();
        // Switching on a null type throws NullPointerException. Any other unmatched string, such
        // as "help", falls to default and is logged as RSP_SUPPORT.
        switch(type) {
            //로스트 메뉴
            case "qna":
                bundle.putInt(AnalyticsKeys.rspQa, AnalyticsKeys.flagOn);
                break;
            //라인 메뉴
            case "line":
                bundle.putInt(AnalyticsKeys.rspLine, AnalyticsKeys.flagOn);
                break;
            //다이얼 메뉴
            case "dial":
                bundle.putInt(AnalyticsKeys.rspDial, AnalyticsKeys.flagOn);
                break;
            //+메시지 메뉴
            case "plusMessage":
                bundle.putInt(AnalyticsKeys.rspMessage, AnalyticsKeys.flagOn);
                break;
            //도움받기 메뉴
            default:
                bundle.putInt(AnalyticsKeys.rspSupport, AnalyticsKeys.flagOn);
                break;
        }
        logEvent(AnalyticsKeys.rseMenuUse, bundle);
    }
    //상담번호 오류
    public void logPincodeCheck(boolean correct, String number/*입력한 번호*/) {
        Bundle bundle = new Bundle();
        // The number goes under one of two keys, so the key itself records whether the entry was
        // correct.
        if(correct) {
            bundle.putString(AnalyticsKeys.rspCorrectNum, number);
        } else {
            bundle.putString(AnalyticsKeys.rspIncorrectNum, number);
        }

        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rsePincodeCheck, bundle);
    }

    //ERROR 424 에러 메시지
    public void logErrorCheckI424(String errorMessage/*에러 메시지 전문*/) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.i424Code, AnalyticsKeys.flagOn);
        // A message of exactly 100 characters yields only RSP_DATA_1; 101 characters yields
        // RSP_DATA_1 and a one-character RSP_DATA_2.
        List<String> chunks = splitIntoChunks(errorMessage);
        putChunks(bundle, chunks);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseErrorCheckI424, bundle);
    }

    //Status Msg captureworking on
    public void logCaptureStatusOn(int captureCount) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        // Reuses the 424 event name. RSP_OK = 1 marks capture on, against 0 in
        // logCaptureStatusOff, and no i_424 flag is put.
        bundle.putInt(AnalyticsKeys.rspOk, AnalyticsKeys.flagOnSecond);
        bundle.putInt(AnalyticsKeys.rspCaptureCount, captureCount);
        logEvent(AnalyticsKeys.rseErrorCheckI424, bundle);
    }

    //Status Msg captureworking off
    public void logCaptureStatusOff(int captureCount) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        bundle.putInt(AnalyticsKeys.rspOk, AnalyticsKeys.statusOff);
        bundle.putInt(AnalyticsKeys.rspCaptureCount, captureCount);
        logEvent(AnalyticsKeys.rseErrorCheckI424, bundle);
    }

    //ERROR 426 에러 메시지
    public void logErrorCheckI426(String errorMessage/*에러 메시지 전문*/) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.i426Code, AnalyticsKeys.flagOn);
        List<String> chunks = splitIntoChunks(errorMessage);
        putChunks(bundle, chunks);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseErrorCheckI426, bundle);
    }

    //host update use
    public void logUpdateUse(boolean yesClicked) {
        Bundle bundle = new Bundle();
        if(yesClicked) {
            bundle.putInt(AnalyticsKeys.rspYes, AnalyticsKeys.flagOn);
        } else {
            bundle.putInt(AnalyticsKeys.rspNo, AnalyticsKeys.flagOn);
        }
        logEvent(AnalyticsKeys.rseUpdateUse, bundle);
    }

    //web call check
    public void logWebCallCheck(int errorCode, String urlAddr, String resultMsg) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspErrorCode, errorCode);
        bundle.putString(AnalyticsKeys.rspCallUrl, urlAddr);
        // The server result text is chunked into RSP_DATA_ keys alongside the error code and URL.
        List<String> chunks = splitIntoChunks(resultMsg);
        putChunks(bundle, chunks);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseWebCallCheck, bundle);
    }

    //web connect check
    public void logWebConnectCheck(boolean isSuccess, boolean isSslError, String sslUrl, String sslMsg) {
        Bundle bundle = new Bundle();
        // The SSL flag can appear only together with the connect-fail flag. The URL and message
        // chunks are added even on success, and this event carries no session id.
        if(!isSuccess) {
            bundle.putInt(AnalyticsKeys.rspWebConnectFail, AnalyticsKeys.flagOn);
            if(isSslError) {
                bundle.putInt(AnalyticsKeys.rspSslCertFail, AnalyticsKeys.flagOn);
            }
        }

        bundle.putString(AnalyticsKeys.rspCallUrl, sslUrl);
        List<String> chunks = splitIntoChunks(sslMsg);
        putChunks(bundle, chunks);
        logEvent(AnalyticsKeys.rseWebConnectCheck, bundle);
    }

    //relay connect
    public void logRelayConnectCheck(boolean isSuccess, int relayChannel, String relayAddr, String relayReason) {
        Bundle bundle = new Bundle();
        // The reason is chunked only on failure. On success relayReason is never read, so it may
        // be null there without error.
        if(!isSuccess) {
            bundle.putInt(AnalyticsKeys.rspRelayConnectFail, AnalyticsKeys.flagOn);
            List<String> chunks = splitIntoChunks(relayReason);
            putChunks(bundle, chunks);
        }
        bundle.putInt(AnalyticsKeys.rspRelayChannelType, relayChannel);
        bundle.putString(AnalyticsKeys.rspRelayAddr, relayAddr);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseRelayConnectCheck, bundle);
    }

    //relay speed
    public void setRelaySpeedCheckStart() {
        speedStartTime = System.currentTimeMillis();
        RemoteCallLogger.info(tag, "setRelaySpeedCheckStart");
    }

    public void setRelaySpeedCheckEnd(String relayAddr) {
        long currentTime = System.currentTimeMillis();
        // If no start was recorded, speedStartTime is 0 and the result equals the current epoch
        // millis, far above maxDelay, so nothing is logged. Zeroing the start afterwards makes a
        // repeated end call behave the same way.
        elapsedTime = currentTime - speedStartTime;
        speedStartTime = 0;
        RemoteCallLogger.info(tag, "setRelaySpeedCheckEnd. elpasedTime : " + elapsedTime);
        // Example: 15000 ms is logged, while 8000 ms and 700000 ms are not, and exactly 10000 ms
        // is also skipped. Values passing the check are below 600000, so the int cast cannot
        // overflow.
        if(elapsedTime > minDelay && elapsedTime < maxDelay) {
            logRelaySpeed(relayAddr, (int)elapsedTime);
        }
    }


    public void logRelaySpeed(String relayAddr/*relay 주소*/, int delay/*응답시간*/) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspRelayDelay, delay);
        bundle.putString(AnalyticsKeys.rspRelayAddr, relayAddr);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseRelaySpeedCheck, bundle);
    }

    //web speed check
    public void logWebSpeedCheck(String callUrl, int delay/*응답시간*/) {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspWebDelay, delay);
        bundle.putString(AnalyticsKeys.rspCallUrl, callUrl);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseWebSpeedCheck, bundle);
    }

    public void logManualReconnectFail() {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspManualReconnectFail, AnalyticsKeys.flagOn);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());

        if(AppUtil.isWifiNetwork()) {
            bundle.putInt(AnalyticsKeys.rspWifiNetwork, AnalyticsKeys.flagOn);
        }

        if(AppUtil.isNttNetwork()) {
            bundle.putInt(AnalyticsKeys.rspNttNetwork, AnalyticsKeys.flagOn);
        }

        logEvent(AnalyticsKeys.rseManualReconnectFail, bundle);
    }

    public void logManualReconnectCheck() {
        Bundle bundle = new Bundle();
        bundle.putInt(AnalyticsKeys.rspManualReconnect, AnalyticsKeys.flagOn);
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseManualReconnectCheck, bundle);
    }
    public void logManualReconnectUse(boolean reconnect) {
        Bundle bundle = new Bundle();
        if(reconnect) {
            bundle.putInt(AnalyticsKeys.rspReconnect, AnalyticsKeys.flagOn);
        } else {
            // Declining to reconnect reuses the RSP_END key rather than a key of its own.
            bundle.putInt(AnalyticsKeys.rspEnd, AnalyticsKeys.flagOn);
        }
        bundle.putString(AnalyticsKeys.rspGuid, getSessionId());
        logEvent(AnalyticsKeys.rseManualReconnectUse, bundle);
    }


    private void logEvent(String event, Bundle bundle) {
        // Throws NullPointerException if start has not assigned analytics. The RemoteCallLogger
        // line is written only after the Firebase call returns.
        analytics.logEvent(event, bundle);
        RemoteCallLogger.info(tag, "FirebaseAnalytics logEvent. event : " + event);
    }


}
