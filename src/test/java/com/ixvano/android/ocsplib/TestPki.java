/*
 * The static block builds an EC root CA signed by itself, then installs trust in it through system
 * properties, the HttpsURLConnection default factory and a security provider, all process-wide and
 * shared by every test in the JVM. Responder issues leaf certificates whose AIA points at it and
 * answers OCSP requests, signed with the CA key unless signWith changes the signer, reporting as
 * revoked the serials issued as revoked. https serves a leaf with the CA over TLS from a key store
 * built in memory.
 */
package com.ixvano.android.ocsplib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

/**
 * Certificates, a local OCSP responder and local HTTPS servers for the tests. PINNED_KEYS is fixed:
 * its pin is the "localhost" entry of res/raw/pinning_list.txt. The phone's part is done here too:
 * its CA store (AndroidCAStore) and its default trust hold the CA.
 */
public final class TestPki {
    /**
     * EC private key in PKCS#8 form, Base64; it has to stay the partner of PINNED_SPKI.
     */
    private static final String PINNED_PKCS8 = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgWMFc1bwe3HWqYKwyDt1bOlemrFMypGW2CYroM2YRWkKh"
            + "RANCAAR0Vj7JqQUm7L6GZC2XvuYSRHaA3nCsUwz7jVtkPbqm1d4P+F6UB7eYIuVtj9pivJWHahlllain7l+W//Vbmv5F";
    /**
     * The matching public key as an X.509 SubjectPublicKeyInfo, Base64.
     */
    private static final String PINNED_SPKI = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEdFY+yakFJuy+hmQtl77mEkR2gN5wrFMM+41bZD26ptXeD/helAe3mCLlbY/aYryVh2oZZZWop+5flv/1W5r+RQ==";
    /**
     * Password of the PKCS12 stores built here, both the server key store and the trust store.
     */
    private static final char[] PASSWORD = "test".toCharArray();
    /**
     * Counter for certificate serials; it starts at the low 32 bits of nanoTime, so it is positive
     * and differs between runs, and each incrementAndGet gives a new serial.
     */
    private static final AtomicLong SERIALS = new AtomicLong(System.nanoTime() & 0xffffffffL);

    static final KeyPair PINNED_KEYS;
    static final KeyPair CA_KEYS;
    static final X509Certificate CA;

    static {
        try {
            KeyFactory factory = KeyFactory.getInstance("EC");
            PINNED_KEYS = new KeyPair(factory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PINNED_SPKI))),
                    factory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PINNED_PKCS8))));
            // A new key pair each run, so the CA differs between runs.
            CA_KEYS = newKeys();
            X500Principal caName = new X500Principal("CN=Test Root CA,O=Test");
            // Self-signed, with issuer and subject the same name; serial 1; valid one day either
            // side of now; critical basic constraints mark it as a CA.
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, BigInteger.ONE,
                    new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L), caName, CA_KEYS.getPublic())
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            // sign uses CA_KEYS, which has to be set before this line.
            CA = sign(builder);
            // Runs only once the CA exists, since the trust store holds it.
            trustCa();
        } catch (Exception e) {
            // Any failure makes the class unusable, so each test that touches TestPki then fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    private TestPki() {}

    public static final class Leaf {
        /**
         * Kept so https can put the private key in its key store.
         */
        final KeyPair keys;
        final X509Certificate cert;

        Leaf(KeyPair keys, X509Certificate cert) {
            this.keys = keys;
            this.cert = cert;
        }
    }

    static X509Certificate sign(X509v3CertificateBuilder builder) throws Exception {
        // Each certificate from sign carries the CA private key's SHA256withECDSA signature.
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(CA_KEYS.getPrivate());
        return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
    }

    /** A certificate for OCSP signing with these keys, naming the CA as its issuer, signed with signer. */
    static X509Certificate ocspSigner(KeyPair keys, PrivateKey signer) throws Exception {
        // Named as issued by the CA, with the non-critical OCSP-signing extended key use; signer
        // decides whose signature it really carries, so a test can pass a key other than the CA's.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA, BigInteger.valueOf(SERIALS.incrementAndGet()),
                new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 86400000L),
                new X500Principal("CN=Test OCSP"), keys.getPublic())
                .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
    }

    static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // 256-bit EC keys.
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    /** An OCSP responder on 127.0.0.1 that signs with the CA key (or signWith's) and knows which serials are revoked. */
    public static final class Responder {
        private final HttpServer server;
        /**
         * A concurrent set, since handle runs on the pool's threads while tests issue leaves.
         */
        private final Set<BigInteger> revoked = ConcurrentHashMap.newKeySet();
        /**
         * Volatile, because signWith runs on the test thread and handle reads on server threads.
         */
        private volatile KeyPair signerKeys = CA_KEYS;
        /**
         * null sends no certificates with the answer.
         */
        private volatile X509CertificateHolder[] signerCerts = null;

        public Responder() throws IOException {
            // Port 0 lets the system pick a free port; url reads it back.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/ocsp", this::handle);
            // Requests are handled on a cached thread pool, so several can run at once.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/ocsp";
        }

        public void stop() {
            server.stop(0);
        }

        /** Signs with these keys and sends this certificate with each answer. */
        void signWith(KeyPair keys, X509Certificate cert) throws Exception {
            // Wraps the certificate once; each later answer carries it.
            signerCerts = new X509CertificateHolder[]{new JcaX509CertificateHolder(cert)};
            signerKeys = keys;
        }

        /** A certificate for localhost and 127.0.0.1 whose AIA names this responder. */
        public Leaf issue(boolean revokedLeaf) throws Exception {
            return issue(revokedLeaf, newKeys());
        }

        Leaf issue(boolean revokedLeaf, KeyPair keys) throws Exception {
            // Takes the next counter serial and points the AIA at this responder.
            return issue(revokedLeaf, keys, BigInteger.valueOf(SERIALS.incrementAndGet()), url());
        }

        /** The same with this serial, whose AIA names ocspUrl. */
        Leaf issue(boolean revokedLeaf, KeyPair keys, BigInteger serial, String ocspUrl) throws Exception {
            if (revokedLeaf) {
                // The serial is recorded before the certificate exists, so any request for it
                // after issue answers revoked.
                revoked.add(serial);
            }
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(CA, serial,
                    new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 86400000L),
                    new X500Principal("CN=localhost"), keys.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                            new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1")}))
                    .addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(
                            X509ObjectIdentifiers.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl))));
            return new Leaf(keys, sign(builder));
        }

        private void handle(HttpExchange exchange) throws IOException {
            try {
                byte[] der;
                // A POST carries the DER request as its body; any other method carries it as
                // URL-encoded Base64 after /ocsp/.
                if ("POST".equals(exchange.getRequestMethod())) {
                    der = exchange.getRequestBody().readAllBytes();
                } else {
                    String path = exchange.getRequestURI().getRawPath();
                    der = Base64.getDecoder().decode(URLDecoder.decode(path.substring("/ocsp/".length()), "UTF-8"));
                }
                long now = System.currentTimeMillis();
                // The responder ID is the CA's subject name even when signWith installed another
                // signer.
                BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(new JcaX509CertificateHolder(CA).getSubject()));
                for (Req req : new OCSPReq(der).getRequestList()) {
                    CertificateID id = req.getCertID();
                    // Revoked serials answer revoked an hour ago for key compromise; the rest
                    // answer good.
                    CertificateStatus status = revoked.contains(id.getSerialNumber())
                            ? new RevokedStatus(new Date(now - 3600000L), CRLReason.keyCompromise) : CertificateStatus.GOOD;
                    // thisUpdate a minute ago, nextUpdate an hour ahead, and no single-response
                    // extensions.
                    builder.addResponse(id, status, new Date(now - 60000L), new Date(now + 3600000L), null);
                }
                ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build(signerKeys.getPrivate());
                // Wrapped as a SUCCESSFUL OCSP response, with signerCerts inside the basic
                // response.
                byte[] body = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(signer, signerCerts, new Date(now))).getEncoded();
                exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // Any parse or signing failure becomes status 500 with no body.
                exchange.sendResponseHeaders(500, -1);
            } finally {
                // Closing the exchange ends the response in both branches.
                exchange.close();
            }
        }
    }

    /** An HTTPS server on 127.0.0.1 that shows the leaf and the CA and answers "ok". */
    public static HttpsServer https(Leaf leaf) throws Exception {
        // The key store is built in memory; nothing is read from disk.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        // The chain sent in the handshake is the leaf, then the CA.
        keyStore.setKeyEntry("leaf", leaf.keys.getPrivate(), PASSWORD, new Certificate[]{leaf.cert, CA});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set; trust and randomness take the defaults.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.setExecutor(Executors.newCachedThreadPool());
        // Every path answers 200 with the body ok.
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The phone's CA store (AndroidCAStore) holding the CA. */
    public static final class CaStore extends BcKeyStoreSpi.Std {
        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            // The parent load runs first and the CA is added after it, so each load of this store
            // holds the CA.
            super.engineLoad(stream, password);
            try {
                engineSetCertificateEntry("test-ca", CA);
            } catch (Exception e) {
                // Reports failures through the IOException that engineLoad declares.
                throw new IOException(e);
            }
        }
    }

    private static final class CaStoreProvider extends Provider {
        CaStoreProvider() {
            super("TestCaStore", "1.0", "AndroidCAStore holding the test CA");
            // newInstance is overridden so the provider builds a CaStore directly rather than by
            // reflection on the class name.
            putService(new Service(this, "KeyStore", "AndroidCAStore", CaStore.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new CaStore();
                }
            });
        }
    }

    private static void trustCa() throws Exception {
        // An in-memory trust store holding only the CA.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("test-ca", CA);
        // A temp file, removed when the JVM exits, backs the javax.net.ssl properties, which need
        // a path.
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, PASSWORD);
        }
        // These properties feed SSL contexts created later with default trust.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        // Connections opened afterwards without their own socket factory trust the CA.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Removing by name first means a second registration replaces the provider rather than
        // adding a copy; addProvider puts it last in the list.
        Security.removeProvider("TestCaStore");
        Security.addProvider(new CaStoreProvider());
    }
}
