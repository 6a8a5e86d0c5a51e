/*
 * OcspException subtype for rejected arguments or library setup, built from a message and,
 * optionally, a cause.
 */
package exceptions;

/**
 * 引数やライブラリの初期化状態が不正な場合の例外です。
 */
public class OcspArgumentException extends OcspException {

    public OcspArgumentException(String message) {
        super(message);
    }

    public OcspArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
