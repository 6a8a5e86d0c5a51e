package com.ixvano.android.ocsplib;

/**
 * Cause utilities.
 */
class ExceptionCauses {

  /** 例外の原因に指定されたクラスの例外があるかどうか調べます。 */
  static boolean hasCauseOfType(Throwable t, Class<?> cls) {
    while (true) {
      final Throwable cause = t.getCause();
      // The check t == cause stops the loop on an exception that reports itself as its own cause.
      if (cause == null || t == cause) {
        break;
      }
      // Requires an exact class match; subclasses of cls are not counted. Only causes are checked,
      // never t itself.
      if (cause.getClass() == cls) {
        return true;
      }
      t = cause;
    }
    return false;
  }

  /** 例外の原因に指定された文字が含まれているか調べます。 */
  static boolean hasCauseMessage(Throwable t, String message) {
    while (true) {
      final Throwable cause = t.getCause();
      if (cause == null || t == cause) {
        break;
      }
      // Matches against toString(), so both the class name and the message are searched.
      if (cause.toString().contains(message)) {
        return true;
      }
      t = cause;
    }
    return false;
  }

}
