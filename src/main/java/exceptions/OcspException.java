/*
 * Checked base class of the OCSP exceptions, passing a message and an optional cause to Exception.
 */
package exceptions;

/**
 * OCSPライブラリの例外の基底クラスです。
 */
public class OcspException extends Exception {

    public OcspException(String message) {
        super(message);
    }

    public OcspException(String message, Throwable cause) {
        super(message, cause);
    }
}
