/*
 * OcspException subtype for request-side failures, for instance a responder that cannot be
 * reached; message and optional cause.
 */
package exceptions;

/**
 * 証明書の取得やOCSPリクエストの作成・送信に失敗した場合の例外です。
 */
public class OcspRequestException extends OcspException {

    public OcspRequestException(String message) {
        super(message);
    }

    public OcspRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
