/*
 * OcspException subtype for response-side failures, for instance an answer signed by a certificate
 * the issuer did not issue.
 */
package exceptions;

/**
 * OCSPレスポンスの処理や検証に失敗した場合の例外です。
 */
public class OcspResponseException extends OcspException {

    public OcspResponseException(String message) {
        super(message);
    }

    public OcspResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
