/*
 * Adapts a java.security.MessageDigest to BouncyCastle's DigestCalculator for building OCSP
 * certificate IDs: bytes written to the returned stream go straight into the digest, and getDigest
 * finishes the hash.
 */
package digest;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.DigestCalculator;

import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * MessageDigest(SHA-1)でOCSPリクエストの証明書IDのハッシュを計算するクラスです。
 */
public class MessageDigestCalculator implements DigestCalculator {

    private final MessageDigest digest;

    private final OutputStream stream = new OutputStream() {
        @Override
        public void write(int b) {
            digest.update((byte) b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            digest.update(b, off, len);
        }
    };

    public MessageDigestCalculator(MessageDigest digest) {
        this.digest = digest;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        // The identifier is fixed to SHA-1, so the digest given to the constructor has to compute
        // SHA-1 to match it.
        return CertificateID.HASH_SHA1;
    }

    @Override
    public OutputStream getOutputStream() {
        return stream;
    }

    @Override
    public byte[] getDigest() {
        // MessageDigest.digest() also resets the digest, so the next bytes written start a new
        // hash.
        return digest.digest();
    }
}
