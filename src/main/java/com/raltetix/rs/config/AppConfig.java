package com.raltetix.rs.config;

import com.raltetix.rs.util.NetUtil;

public class AppConfig
{
    public static final String HOST_ENCODED = NetUtil.decode("cmVtb3RlLm50dGRvY29tby5jby5qcA==");
    public static final String JSR_LIB = "libjsrnntt.so";
    public static final String PSRN_LIB = "libpsrnntt.so";  /**< PSRN 라이브러리 */
    public static final String PSRN_SDK_LIB = "libpsrnntt_sdk.so";
    public static final String PSRN_SDK_NAME = "psrnntt_sdk";   /**< SDK 라이브러리 이름 */
    public static final String PSRN_LIB32 = "libpsrnntt32.so";  /**< PSRN32 라이브러리 */
    public static final String JUINPUT_LIB = "libjuinputntt.so";
    public static final String JZLIB_NAME = "jzlibntt"; /**< JZlib 라이브러리 이름 */

    public static final boolean verboseLog = false; /**< 로그 출력 설정 */
    public static final boolean releaseMode = true; /**< 배포 상태 설정 */

    public static final boolean testMode = false;

    public static final boolean showNotice = true;  /**< 앱 공지 사항 창 */

    public static boolean autoStart = true;

    public static final boolean allowScreenShare = true;  /**< 화면 공유기능 사용 설정 */
    public static final boolean allowRemoteControl = true;/**< 원격 제어기능 사용 설정 */
    public static final boolean allowFileTransfer = true; /**< 파일 전송 사용 설정 */
    public static final boolean allowChat = true;         /**< 채팅 기능 사용 설정 */
    public static final boolean allowClipboard = true;    /**< 클립보드 사용 설정 */

    public static final boolean allowAudio = true;        /**< 오디오 사용 설정 */
    public static final boolean allowKeyboard = true;     /**< 키보드 사용 설정 */
    public static final boolean allowCompression = true;  /**< 압축기능 사용 설정 */
    public static final boolean allowEncryption = true;   /**< 암호화기능 사용 설정 */
    public static final boolean allowUpdateCheck = true;  /**< 체크 업데이트 */
    public static final boolean allowAnalytics = true;

    public static final int DEFAULT_TIMEOUT = 7;          /**< 기본 타임 아웃 설정 */

    public static final int MAX_RETRY = 3; /**< 재시도 최대 회수 */

    public static final int RETRY_COUNT = MAX_RETRY; /**< 재시도 최대 회수 */

    public static final String REMOTE_SERVICE_NAME = "nttremotecallservice"; /**< 원격기능 서비스 아이디 */

    public static final String VENDOR_URL = "http://www.vendor.example"; /**< 벤더 정보 */

    public static final int BRAND_COLOR = 0xFF3C3C3C;



    public static String host = HOST_ENCODED;
    public static String domain = NetUtil.decode("bS5zdGFydHN1cHBvcnQuY29t");


    public static final boolean allowDebugMenu = false;

}
