/*
 * Loads a native library, first as an absolute file path and then, after a link error, as a
 * library name. It returns which form of the argument was given. A trailing ":s" marker is
 * stripped before loading and makes the return value LOAD_WITH_SUFFIX. If no attempt succeeds, the
 * collected error text is logged and thrown as a RuntimeException.
 */
package com.raltetix.rs.util;

import android.content.Context;
import android.util.AndroidException;
import android.util.Log;

import com.raltetix.rs.application.RCApplication;

public class NativeLibLoader {

  public static final int LOAD_PLAIN = 1;
  public static final int LOAD_WITH_SUFFIX = 2;

  public static int loadLibrary(String filepath) {
    int loadMode = LOAD_PLAIN;
    int suffixIndex = filepath.lastIndexOf(":s");
    // For example, "/data/lib.so:s" loads "/data/lib.so" and returns 2, while a marker at index 0
    // is left in place.
    if (suffixIndex > 0) {
      filepath = filepath.substring(0, suffixIndex);
      loadMode = LOAD_WITH_SUFFIX;
    }
    boolean loadSuccess = false;

    if (filepath == null) {
      return -1;
    }

    StringBuilder exceptionMsg = new StringBuilder();
    try {
      System.load(filepath);
      loadSuccess = true;
    } catch (UnsatisfiedLinkError ex) {
      exceptionMsg.append(ex.toString());
      exceptionMsg.append(",");

      try {
        // This second attempt passes the same string as a library name, which System.loadLibrary
        // maps to a platform file name.
        System.loadLibrary(filepath);
        loadSuccess = true;
      } catch (Exception | UnsatisfiedLinkError e) {
        exceptionMsg.append(e.toString());
        RsupLog.error("ex: " + exceptionMsg);
      }

    } catch (Exception ex) {
      String exceptionMessage = ex.toString();

      exceptionMsg.append(exceptionMessage);
      RsupLog.error("ex: " + exceptionMsg);
    }
    if (!loadSuccess) {
      // The package name is read only for log output: the first block logs unexpected exceptions
      // and the second logs a null name.
      Context context = RCApplication.appContext;
      String packageName = null;
      try {
        packageName = context.getPackageName();
        if (packageName == null) {
          throw new AndroidException();
        }
      } catch (AndroidException e) {
        // checked again below
      } catch (Exception e) {
        Log.e("", packageName + ", " + e.toString());
      }

      try {
        packageName = context.getPackageName();
        if (packageName == null) {
          throw new AndroidException();
        }
      } catch (AndroidException e) {
        String mesg = e.toString();
        Log.e("", packageName + ", " + mesg);
      }

    }

    if (loadSuccess)
      return loadMode;
    else {
      // The message holds each caught exception's text, separated by commas.
      throw new RuntimeException(exceptionMsg.toString());
    }
  }
}
