package com.ixvano.android.ocsplib;

/**
 * ログの出力ユーティリティクラスです。
 *
 */
class OcspLog {

  private static final String     TAG   = "OcspLib";

  /**
   * With this constant false, every level is compiled out. withThreadName still builds the string
   * at each call site.
   */
  private static final boolean DEBUG = false;

  static void verbose(String text) {
    if (DEBUG) {
      android.util.Log.v(TAG, getThreadPrefix() + text);
    }
  }

  static void debug(String text) {
    if (DEBUG) {
      android.util.Log.d(TAG, getThreadPrefix() + text);
    }
  }

  /** スレッド名を先頭に付けた文字を返却します。 */
  static String withThreadName(String text) {
    return getThreadPrefix() + text;
  }

  /** スレッド名を取得します。 */
  static String getThreadPrefix() {
    String threadName = "";
    final Thread thread = Thread.currentThread();
    // Thread.currentThread() never returns null, so the prefix is always present.
    if (thread != null) {
      threadName = "[" + thread.getName() + "]:";
    }
    return threadName;
  }

  static void info(String text) {
    if (DEBUG) {
      android.util.Log.i(TAG, getThreadPrefix() + text);
    }
  }

  static void warn(String text) {
    if (DEBUG) {
      android.util.Log.w(TAG, getThreadPrefix() + text);
    }
  }

  static void error(String text) {
    if (DEBUG) {
      android.util.Log.e(TAG, getThreadPrefix() + text);
    }
  }

}
