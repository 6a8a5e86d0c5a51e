/*
 * Checks whether X.509 certificates are revoked by asking the OCSP responders named in their
 * Authority Information Access extension. A URL check fetches the server chain over HTTPS. A chain
 * check orders the certificates from the leaf and appends the trust-store certificate that issued
 * the top one, then sends each adjacent pair as an OCSP request whose signed answer is verified,
 * matched by serial number and cached. Requests use HttpURLConnection, or socket threads racing
 * one IPv4 and one IPv6 address when cleartext is forbidden and the responder is not https.
 * initialize must run first, and the timeouts, trust-store map, pinning verifier and
 * lastRequestMode are shared static state.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.security.NetworkSecurityPolicy;
import android.util.Base64;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import digest.MessageDigestCalculator;
import exceptions.OcspArgumentException;
import exceptions.OcspException;
import exceptions.OcspRequestException;
import exceptions.OcspResponseException;

/**
 * 証明書失効確認を行うためのクラスです。<br>
 * 通信を行うメソッドをAndroid アプリケーションのメインスレッドから呼び出した場合は、
 * NetworkOnMainThreadExceptionがスローされる可能性があります。<br>
 */
public class OcspUtil {
    /**
     * Upper bound on how long sendRawSocketRequest blocks for the address threads to report. When
     * it runs out, the threads are interrupted and the caller gets a generic request failure
     * unless a response or exception was already stored.
     */
    private static final int WAIT_TIMEOUT_MS = 10000;
    /**
     * Number of redirect hops AddressRequestThread.run follows. When the count reaches this value,
     * the loop ends and the callback reports the redirect-limit error instead of sending another
     * request.
     */
    private static final int MAX_REDIRECTS = 20;

    /**
     * チェック結果 : 失効していないことが確認されました。 <br>
     * GOOD状態とは、シリアル番号を持つ証明書が失効していないことを表します<br>
     * checkUrlRevocation/checkChainRevocation/checkUrlRevocationWithFlags/checkChainRevocationWithFlagsの戻り値で使用されます。
     */
    public final static int RESULT_GOOD = 0;
    /**
     * チェック結果 : 失効していることが確認されました。 <br>
     * REVOKED状態とは、シリアル番号を持つ証明書は失効していることを表します。
     * checkUrlRevocation/checkChainRevocation/checkUrlRevocationWithFlags/checkChainRevocationWithFlagsの戻り値で使用されます。
     */
    public final static int RESULT_REVOKED = 1;
    /**
     * チェック結果 : 失効確認が出来ませんでした。 <br>
     * UNKNOWN状態とは、不明な証明書を表します。
     * checkUrlRevocation/checkChainRevocation/checkUrlRevocationWithFlags/checkChainRevocationWithFlagsの戻り値で使用されます。
     */
    public final static int RESULT_UNKNOWN = 2;
    /**
     * チェック結果 : 何らかのエラーにより失効確認が行えなかった。<br>
     */
    public final static int RESULT_ERROR = 3;

    /**
     * 施行パラメータ未指定。<br>
     * この定数には0が設定されています。<br>
     */
    static final int FLAG_NONE = 0;
    /**
     * 施行パラメータ厳格。<br>
     * この定数には0x01が設定されています。<br>
     */
    public final static int FLAG_STRICT = 0x01;
    /**
     * 施行パラメータソフトフェイル。<br>checkChainRevocationWithFlags / checkUrlRevocationWithFlagsに渡すflagsに指定できる定数です。<br>
     * このフラグが指定されている場合、失効確認の処理で例外が発生しても上位へスローせずにRESULT_GOODを返却します。
     * <br>
     * また、このフラグが指定されれば例外が発生した際にHTTP GETリクエストからHTTP POSTへ切替えて再試行することは無くなります。
     * <br>
     * この定数には0x02が設定されています。<br>
     */
    public final static int FLAG_SOFT_FAIL = 0x02;

    /**
     * Limit, in UTF-8 bytes, on the full GET URL (responder URL, a slash and the URL-encoded
     * Base64 request). Both transports switch to POST when the URL would be longer, so a 256-byte
     * URL is sent as POST.
     */
    private static int MAX_GET_URL_LENGTH = 255;

    /**
     * Reset to 0 by requestOcspResponseWithMode, then set to MODE_GET or MODE_POST once a request
     * is built, either in sendHttpRequest or on an address thread. checkRevocationStatus reads it
     * after a failure: only MODE_GET leads to a POST retry, so a failure before any request was
     * built (value 0) is rethrown.
     */
    private static int lastRequestMode = 0;
    private static final int MODE_GET = 1;
    private static final int MODE_POST = 2;

    /**
     * Hash given to MessageDigestCalculator when building the CertificateID, so it covers the
     * issuer name and key hashes placed in every request.
     */
    private static final String DIGEST_ALGORITHM = "SHA1";

    /**
     * KeyStore type that loadTrustStoreAliases opens to enumerate the platform's trusted CA
     * certificates.
     */
    private static final String ANDROID_CA_STORE = "AndroidCAStore";
    private static final String BKS_KEYSTORE_TYPE = "BKS";
    private static final String TRUST_STORE_PROPERTY = "javax.net.ssl.trustStore";
    private static final String SYSTEM_CA_STORE_PATH = "/system/etc/security/cacerts.bks";

    /**
     * Pattern that loadTrustStoreAliases and findIssuerInTrustStore both apply to DN strings, so
     * map keys and lookup keys are rewritten the same way before they are compared.
     */
    private static final String DN_SEPARATOR_REGEX = "[^\\\\], +";
    private static final String DN_SEPARATOR = ",";

    /**
     * Size of each read from the HttpURLConnection response stream; the body itself may be any
     * length, because chunks are appended to a growing buffer.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * Taken from the http.agent system property, or "ocsp client" when it is unset, then filtered
     * so that only printable ASCII reaches the hand-written header line of the socket transport.
     */
    private static final String USER_AGENT = sanitizeUserAgent(System.getProperty("http.agent", "ocsp client"));
    /**
     * "BC" on API levels below 28 and null from 28 on. newVerifierProviderBuilder sets a provider
     * only when this is non-null.
     */
    private static final String SECURITY_PROVIDER = (Build.VERSION.SDK_INT < 28) ? "BC" : null;

    /**
     * Used as the HttpURLConnection connect timeout and as the Selector wait in
     * openConnectedChannel. Zero is accepted by the setter; a select of 0 blocks until a key is
     * ready.
     */
    private static int connectTimeout = 5000;
    /**
     * Applied as the read timeout of the HttpURLConnection in sendHttpRequest and
     * fetchServerCertificates.
     */
    private static int readTimeout = 5000;

    /**
     * Maps a rewritten subject DN to its alias in androidCaStore. It is null until
     * loadTrustStoreAliases succeeds, and is set back to null after a failed load so the next
     * lookup tries again; with duplicate subjects, the alias enumerated last wins.
     */
    private static HashMap<String, String> trustedCertAliases = null;
    /**
     * Store opened by loadTrustStoreAliases; findIssuerInTrustStore fetches certificates from it
     * by the aliases in trustedCertAliases.
     */
    private static KeyStore androidCaStore = null;
    /**
     * A non-null value turns on pinning checks in verifyPinning. initializePinning sets it once
     * while holding PINNING_LOCK.
     */
    private static PinningVerifier pinningVerifier = null;

    /**
     * CA_STORE_LOCK serialises the one-time trust store load, and PINNING_LOCK serialises creation
     * of the pinning verifier.
     */
    private static final Object CA_STORE_LOCK = new Object();
    private static final Object PINNING_LOCK = new Object();

    /**
     * Source of session ids for sendRawSocketRequest. incrementAndGet makes the first id 1, and
     * ids stay unique across threads.
     */
    private final static AtomicInteger requestIdCounter = new AtomicInteger();
    /**
     * Holds the RequestState of each socket session that is still waiting. An address thread that
     * reports after its session has been removed finds no entry, and its result is dropped.
     */
    private final static ConcurrentHashMap<Integer, RequestState> pendingRequests = new ConcurrentHashMap<>();

    /**
     * Worker that sends one OCSP request to one resolved address over a raw SocketChannel:
     * connect, write the HTTP request, parse the reply and follow redirects. Its outcome goes to
     * the shared callback. The RequestTarget fields change on every redirect, and address is
     * re-resolved from the new host.
     */
    private static class AddressRequestThread extends Thread {
        private OCSPReq ocspRequest;
        private RequestTarget target;
        private InetAddress address;
        private boolean forcePost;
        private ResponseCallback callback;
        private int sessionId;

        /**
         * Fills target from url before the thread starts, so buildHttpRequest and
         * openConnectedChannel always have a port and path to work with.
         */
        public AddressRequestThread(int sessionId, OCSPReq ocspRequest,
                                    URL url, InetAddress address, boolean forcePost, ResponseCallback callback) {
            target = new RequestTarget();
            this.ocspRequest = ocspRequest;
            this.address = address;
            this.forcePost = forcePost;
            this.callback = callback;
            this.sessionId = sessionId;
            initTarget(url);
        }

        /**
         * Mutable parts of the current destination. urlString feeds the GET URL length check, and
         * hasPath records whether the URL had a non-empty path before it was defaulted to "/".
         */
        private static class RequestTarget {
            private URL url;
            private int port;
            private String path;
            private String urlString;
            boolean hasPath;
        }

        /**
         * Called once per outcome with either a parsed response and a null exception, or a null
         * response and the failure.
         */
        private interface ResponseCallback {
            void onResponse(int sessionId, OCSPResp response, OcspRequestException e);
        }

        /**
         * Starts a non-blocking connect, then waits up to connectTimeout for the channel to become
         * connectable. The channel is returned connected only if finishConnect reports completion.
         * A timeout, a pending connect or an interrupt closes the channel and the selector and
         * throws IOException.
         */
        private SocketChannel openConnectedChannel() throws IOException {
            sessionLogTag(sessionId);
            address.toString();

            Selector selector = null;
            SocketChannel socketChannel = null;

            selector = Selector.open();
            socketChannel = SocketChannel.open();

            // Non-blocking mode is required before the channel can be registered with a Selector,
            // and it lets the connect be bounded by the select timeout.
            socketChannel.configureBlocking(false);
            socketChannel.connect(new InetSocketAddress(address, target.port));
            socketChannel.register(selector, SelectionKey.OP_CONNECT);
            // After a timeout this returns 0 and the selected-key set is empty, so the loop below
            // is skipped and the failure path runs.
            selector.select(connectTimeout);

            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            // Thread.interrupted also clears the flag. An interrupt from sendRawSocketRequest
            // after its wait therefore stops this loop and ends in the connect failure.
            while (selectedKeys.hasNext() && !Thread.interrupted()) {
                SelectionKey selectionKey = selectedKeys.next();
                selectedKeys.remove();
                if (selectionKey.isConnectable()) {
                    // In non-blocking mode finishConnect returns false while the handshake is
                    // still pending, which is treated here as a failure. A refused connection
                    // makes it throw IOException instead.
                    if (socketChannel.finishConnect()) {
                        sessionLogTag(sessionId);
                        address.toString();
                        // Closing the selector cancels this channel's key, so writeRequest can
                        // register the same channel with a fresh selector.
                        selector.close();
                        return socketChannel;
                    } else {
                        socketChannel.close();
                        selector.close();
                        sessionLogTag(sessionId);
                        address.toString();
                        throw new IOException("connect failed.");
                    }
                }
            }
            socketChannel.close();
            selector.close();
            sessionLogTag(sessionId);
            address.toString();
            throw new IOException("connect failed.");
        }

        /**
         * Byte buffer for the request text. writeLine adds no terminator, so every caller appends
         * "\r\n" itself, and the bytes come from the platform default charset.
         */
        private static class HttpRequestBuffer extends ByteArrayOutputStream {
            public void writeLine(String line) throws IOException {
                write(line.getBytes());
            }
        }

        /**
         * Chooses GET when POST is not forced and the full GET URL fits in MAX_GET_URL_LENGTH
         * bytes; otherwise it builds a POST with the DER request as the body. For example, path
         * "/ocsp/" loses its trailing slash and yields "GET /ocsp/<encoded> HTTP/1.1", while an
         * empty path yields "GET /<encoded>". Either way the choice is recorded in lastRequestMode
         * for the POST retry decision.
         */
        private HttpRequestBuffer buildHttpRequest() throws IOException {
            HttpRequestBuffer httpRequest = new HttpRequestBuffer();
            try {
                String encodedRequest = encodeOcspRequest(ocspRequest);
                String responderUrl = buildResponderUrl(target.urlString, encodedRequest);
                if (!forcePost && measureUrlLength(responderUrl) <= MAX_GET_URL_LENGTH) {
                    lastRequestMode = MODE_GET;
                    if (target.hasPath) {
                        if (target.path.endsWith("/")) {
                            target.path = target.path.substring(0, target.path.length() - 1);
                        }
                        sessionLogTag(sessionId);
                        target.path.toString();
                        httpRequest.writeLine("GET " + target.path + "/" + encodedRequest + " HTTP/1.1" + "\r\n");
                    } else {
                        sessionLogTag(sessionId);
                        httpRequest.writeLine("GET /" + encodedRequest + " HTTP/1.1" + "\r\n");
                    }
                    httpRequest.writeLine("Content-Type: application/ocsp-request" + "\r\n");
                    httpRequest.writeLine("Accept: application/ocsp-response" + "\r\n");
                    httpRequest.writeLine("User-Agent: " + USER_AGENT + "\r\n");
                    // Host carries only the host name, so a non-default port from the URL is not
                    // repeated in this header.
                    httpRequest.writeLine("Host: " + target.url.getHost() + "\r\n");
                    httpRequest.writeLine("\r\n");
                } else {
                    lastRequestMode = MODE_POST;
                    sessionLogTag(sessionId);
                    target.path.toString();
                    httpRequest.writeLine("POST " + target.path + " HTTP/1.1" + "\r\n");
                    httpRequest.writeLine("Content-Type: application/ocsp-request" + "\r\n");
                    httpRequest.writeLine("Accept: application/ocsp-response" + "\r\n");
                    // Content-Length is the DER length of the request, and the same bytes are
                    // appended after the blank line that ends the headers.
                    httpRequest.writeLine("Content-Length: " + ocspRequest.getEncoded().length + "\r\n");
                    httpRequest.writeLine("User-Agent: " + USER_AGENT + "\r\n");
                    httpRequest.writeLine("Host: " + target.url.getHost() + "\r\n");
                    httpRequest.writeLine("\r\n");
                    httpRequest.write(ocspRequest.getEncoded());
                }
                return httpRequest;
            } catch (IOException e) {
                sessionLogTag(sessionId);
                throw new IOException("Failed to create OutputStream.");
            }
        }

        /**
         * Derives the connection details from url. A missing port (-1) becomes 80 whatever the
         * scheme, and an empty path becomes "/" with hasPath false, so a URL with neither a port
         * nor a path connects to port 80 and requests "/<encoded>" by GET.
         */
        private void initTarget(URL url) {
            target.url = url;
            target.urlString = target.url.toString();
            target.port = target.url.getPort();
            if (target.port == -1) {
                target.port =80;
            }
            target.path = target.url.getPath();
            if (target.path == null || target.path.equals("")) {
                target.path = "/";
                target.hasPath = false;
            } else {
                target.hasPath = true;
            }
        }

        /**
         * Serialises the request, waits at most 10 ms for the channel to become writable and
         * performs one write of the buffer. It returns the byte count that write reports. If no
         * write readiness arrives in time, or the thread was interrupted, it throws IOException.
         */
        private int writeRequest(SocketChannel socketChannel) throws IOException {
            sessionLogTag(sessionId);
            address.toString();
            HttpRequestBuffer buffer = buildHttpRequest();
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer.toByteArray());
            buffer.close();
            int size = 0;
            Selector selector = Selector.open();
            socketChannel.register(selector, SelectionKey.OP_WRITE);
            selector.select(10);

            Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
            while (selectedKeys.hasNext() && !Thread.interrupted()) {
                SelectionKey selectionKey = selectedKeys.next();
                selectedKeys.remove();
                if (selectionKey.isWritable()) {
                    int writtenSize = socketChannel.write(byteBuffer);
                    size += writtenSize;
                    sessionLogTag(sessionId);
                    address.toString();
                    selector.close();
                    return size;
                }
            }
            selector.close();
            sessionLogTag(sessionId);
            address.toString();
            throw new IOException("write failed.");
        }

        /**
         * Runs up to MAX_REDIRECTS request rounds. Each round opens a channel, writes, parses the
         * reply and closes the channel. A 200 reply is turned into an OCSPResp, and a 300, 301,
         * 302 or 303 reply moves target to its Location; any other status, a missing Location or
         * an IOException is reported as a failure. For example, twenty successive redirects raise
         * redirectCount to 20, the loop exits and the limit error is reported.
         */
        @Override
        public void run() {
            sessionLogTag(sessionId);
            // The traffic tag is cleared in the finally block whatever happens, so the tag set for
            // this worker's sockets does not outlive the run.
            tagThreadForTraffic();
            SocketChannel socketChannel = null;
            try {
                int redirectCount = 0;
                while (redirectCount < MAX_REDIRECTS) {
                    socketChannel = openConnectedChannel();
                    writeRequest(socketChannel);
                    SocketInputStream socketInputStream = new SocketInputStream(socketChannel);
                    HttpResponseParser httpResponseParser = new HttpResponseParser(socketInputStream);
                    socketChannel.close();
                    switch (httpResponseParser.getStatusCode()) {
                        case HttpURLConnection.HTTP_OK:
                            callback.onResponse(sessionId,new OCSPResp(httpResponseParser.getBody()), null);
                            return;
                        case HttpURLConnection.HTTP_MOVED_PERM:
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_SEE_OTHER:
                        case HttpURLConnection.HTTP_MULT_CHOICE:
                            redirectCount++;
                            target.urlString = httpResponseParser.getLocation();
                            if (target.urlString == null) {
                                sessionLogTag(sessionId);
                                httpResponseParser.getStatusCode();
                                callback.onResponse(sessionId, null, new OcspRequestException("Failed to send OCSP request. response code : " + httpResponseParser.getStatusCode()));
                                return;
                            }
                            // The URL(context, spec) constructor resolves a relative Location
                            // against the current URL, and initTarget then recomputes port, path
                            // and urlString from the result.
                            initTarget(new URL(target.url, target.urlString));
                            // The new host is resolved again with getByName, which picks a single
                            // address that may belong to either family; an UnknownHostException is
                            // caught below as an IOException.
                            address = InetAddress.getByName(target.url.getHost());
                            break;
                        default:
                            sessionLogTag(sessionId);
                            httpResponseParser.getStatusCode();
                            callback.onResponse(sessionId, null, new OcspRequestException("Failed to send OCSP request. response code : " + httpResponseParser.getStatusCode()));
                            return;
                    }
                }
                sessionLogTag(sessionId);
                callback.onResponse(sessionId, null, new OcspRequestException("Failed to send OCSP request. Redirect count limit over"));
            } catch (IOException ie) {
                sessionLogTag(sessionId);
                callback.onResponse(sessionId, null, new OcspRequestException("Failed to send OCSP request."));
            } finally {
                // The channel may already be closed by the loop; closing a closed SocketChannel
                // again has no effect.
                if (socketChannel != null) {
                    try {
                        socketChannel.close();
                    } catch (IOException e) {
                    }
                }
                TrafficStats.clearThreadStatsTag();
                sessionLogTag(sessionId);
            }
        }
    }

    /**
     * Meeting point between the caller waiting in sendRawSocketRequest and the address threads.
     * All fields are read and written while holding lock. pendingCount is the number of threads
     * that have not yet reported, response keeps the first non-null reply, and exception holds
     * whatever the latest report carried.
     */
    private static class RequestState {
        private final Object lock = new Object();
        private OCSPResp response = null;
        private OcspRequestException exception = null;
        private int pendingCount = 0;
    }

    // IPv4/IPv6それぞれのアドレスに並行してリクエストを送信し、最初に得られた応答を返す
    private static OCSPResp sendRawSocketRequest(OCSPReq ocspRequest, URL url, boolean forcePost) throws OcspRequestException {
        final int sessionId = nextSessionId();
        final RequestState requestState = new RequestState();
        sessionLogTag(sessionId);
        // The session is registered before any thread can start, so the callback always finds its
        // state while the caller is still waiting.
        synchronized (pendingRequests) {
            pendingRequests.put(sessionId, requestState);
        }
        try {
            AddressRequestThread.ResponseCallback callback = new AddressRequestThread.ResponseCallback() {
                @Override
                public void onResponse(int sessionId, OCSPResp response, OcspRequestException e) {
                    sessionLogTag(sessionId);
                    RequestState requestState;
                    synchronized (pendingRequests) {
                        requestState = pendingRequests.get(sessionId);
                    }
                    if (requestState == null) {
                        sessionLogTag(sessionId);
                        return;
                    }
                    synchronized (requestState.lock) {
                        requestState.pendingCount--;
                        if (response != null) {
                            requestState.response = response;
                        }
                        requestState.exception = e;
                        if (response != null || requestState.pendingCount <= 0) {
                            sessionLogTag(sessionId);
                            requestState.lock.notify();
                        } else if (e != null) {
                            sessionLogTag(sessionId);
                            e.getMessage();
                        }
                    }
                }
            };
            AddressRequestThread v4Thread = null;
            AddressRequestThread v6Thread = null;

            // getAllByName throws UnknownHostException when the name cannot be resolved; it is
            // caught below and rethrown as a request exception.
            for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
                if (address.isLinkLocalAddress() || address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isMulticastAddress()) {
                    continue;
                }
                if (v4Thread == null && address instanceof Inet4Address) {
                    sessionLogTag(sessionId);
                    address.toString();
                    v4Thread = new AddressRequestThread(sessionId, ocspRequest, url, address, forcePost, callback);
                    requestState.pendingCount++;
                } else if (v6Thread == null && address instanceof Inet6Address) {
                    sessionLogTag(sessionId);
                    address.toString();
                    v6Thread = new AddressRequestThread(sessionId, ocspRequest, url, address, forcePost, callback);
                    requestState.pendingCount++;
                }
            }

            // Reached when resolution produced only filtered addresses, so no thread was created.
            if (v4Thread == null && v6Thread == null) {
                sessionLogTag(sessionId);
                throw new OcspRequestException("Failed to send OCSP request. unknown host");
            }

            // Threads are started while holding the lock. A callback needs the same lock, so it
            // cannot call notify before wait has released the lock, and no early notification is
            // lost.
            synchronized (requestState.lock) {
                if (v4Thread != null) {
                    v4Thread.start();
                }
                if (v6Thread != null) {
                    v6Thread.start();
                }
                sessionLogTag(sessionId);
                // wait returns on notify or after WAIT_TIMEOUT_MS. After a timeout, response and
                // exception may both still be null, which leads to the generic failure below.
                requestState.lock.wait(WAIT_TIMEOUT_MS);
                // Interrupting stops a thread that is still inside a select loop; a thread that
                // has already finished is unaffected.
                if (v4Thread != null) {
                    v4Thread.interrupt();
                }
                if (v6Thread != null) {
                    v6Thread.interrupt();
                }
            }

            sessionLogTag(sessionId);
            // response is checked before exception, so a failure that arrives after a success
            // cannot hide the success.
            if (requestState.response != null) {
                return requestState.response;
            }
            if (requestState.exception != null) {
                sessionLogTag(sessionId);
                requestState.exception.toString();
                throw requestState.exception;
            }
            sessionLogTag(sessionId);
            throw new OcspRequestException("Failed to send OCSP request.");
        } catch (UnknownHostException | InterruptedException e) {
            sessionLogTag(sessionId);
            e.getMessage();
            throw new OcspRequestException("Failed to send OCSP request. " + e.getMessage());
        } finally {
            synchronized (pendingRequests) {
                pendingRequests.remove(sessionId);
            }
            sessionLogTag(sessionId);
        }
    }


    private static int nextSessionId() {
        return requestIdCounter.incrementAndGet();
    }

    /**
     * Builds the "(sessionId:N) " prefix used to label a session, for example "(sessionId:7) " for
     * session 7.
     */
    private static String sessionLogTag(int sessionId) {
        return "(sessionId:" + sessionId + ") ";
    }

    /**
     * Orders the certificates from the leaf, then adds them one by one until one of them has an
     * issuer found in the platform trust store. That issuer is appended and the chain is returned;
     * if none is found, the result is null. For example, unordered [intermediate, leaf] becomes
     * [leaf, intermediate] and, with the intermediate's issuer in the store, [leaf, intermediate,
     * root]. Every element must be an X509Certificate or the cast throws.
     */
    static List<X509Certificate> buildCertificateChain(Certificate[] servercerts) {
        List<X509Certificate> chain = new ArrayList<>();
        for (Certificate servercert : orderFromLeaf(servercerts)) {
            X509Certificate cert = (X509Certificate) servercert;
            chain.add(cert);
            X509Certificate issuerCert = findIssuerInTrustStore(cert);
            if (issuerCert != null) {
                issuerCert.getSubjectX500Principal().getName();
                chain.add(issuerCert);
                return chain;
            }
        }

        return null;
    }

    /**
     * 証明書を葉(他のどの証明書の発行者でもない証明書)から発行者の順に並べます。<br>
     * その連なりに入らない証明書は元の順で後ろに置きます。
     */
    private static Certificate[] orderFromLeaf(Certificate[] certs) {
        List<Certificate> rest = new ArrayList<>(Arrays.asList(certs));
        List<Certificate> ordered = new ArrayList<>();
        X509Certificate next = null;
        // The leaf is the first certificate, in input order, that issued none of the others; if
        // every certificate issued another one, next stays null and the input order is returned
        // unchanged.
        for (Certificate cert : certs) {
            boolean issuer = false;
            for (Certificate other : certs) {
                issuer |= other != cert && ((X509Certificate) other).getIssuerX500Principal().equals(((X509Certificate) cert).getSubjectX500Principal());
            }
            if (!issuer && next == null) {
                next = (X509Certificate) cert;
            }
        }
        // rest.remove returns false for a certificate that was already taken, so an issuer link
        // that points back into the ordered part ends the walk instead of looping.
        while (next != null && rest.remove(next)) {
            ordered.add(next);
            X509Certificate issued = next;
            next = null;
            // The loop does not break, so when several remaining certificates share the issuer's
            // subject, the last one in rest becomes next. A self-signed certificate has already
            // been removed, so the walk stops after it.
            for (Certificate cert : rest) {
                if (((X509Certificate) cert).getSubjectX500Principal().equals(issued.getIssuerX500Principal())) {
                    next = (X509Certificate) cert;
                }
            }
        }
        // Certificates that could not be linked keep their original relative order after the
        // ordered run. For example, [root, leaf, inter, unrelated] becomes [leaf, inter, root,
        // unrelated].
        ordered.addAll(rest);
        return ordered.toArray(new Certificate[0]);
    }

    /**
     * OcspUtil ライブラリの初期化を行います。<br>
     * 他のメソッドを利用するには事前に本メソッドの呼び出しが必要です。<br>
     * OCSPレスポンスのキャッシュ先としてアプリのキャッシュディレクトリを設定します。<br>
     * @param context 本ライブラリを利用するAndroidアプリケーションのContext<br>
     * @throws OcspArgumentException 初期化に失敗
     */
    public static void initialize(Context context) throws OcspArgumentException {
        // Once the cache is ready, later calls return at once, even with a null context or a
        // different one.
        if (OcspCache.isCacheReady()) {
            return ;
        }

        if (context == null) {
            throw new OcspArgumentException("Failed to initialize library.");
        }
        OcspCache.setCacheDir(context.getCacheDir());
    }

    /**
     * OcspUtilライブラリのSPKIピンニングの初期化を行います。<br>
     * initialize()メソッドは本メソッド内で行われるためinitializePinning()を呼び出すのみで問題ありません<br>
     * @param context 本ライブラリを利用するAndroidアプリケーションのContext<br>
     * @param resId ピンニングリストを記載したリソースのID<br>
     * @throws OcspArgumentException 初期化に失敗
     */
    public static void initializePinning(Context context, int resId) throws OcspArgumentException {
        // Only the first successful call creates a verifier; later calls with another resource id
        // leave the existing one in place. The verifier is published to the static field before
        // load runs, and load failures are rethrown as OcspArgumentException.
        initialize(context);
        synchronized (PINNING_LOCK) {
            if (pinningVerifier == null) {
                PinningVerifier pinningVerifier = OcspUtil.pinningVerifier = new PinningVerifier();
                try {
                    pinningVerifier.load(context, resId);
                } catch (RuntimeException e) {
                    e.getMessage();
                    throw new OcspArgumentException("PinningCertificates initialization failed. " + e.getMessage());
                }
            }
        }
    }

    /**
     * OcspUtilライブラリのキャッシュが初期化されているかを判断します。<br>
     * @return 初期化済みであればtrue　そうでなければfalse
     */
    static boolean isCacheReady() {
        return OcspCache.isCacheReady();
    }

    /**
     * ピンニングチェックが有効かを判断します。<br>
     * @return 有効であればtrue　無効であればfalse
     */
    static boolean isPinningEnabled() {
        // Reads the field without a lock, so the result only reflects whether a verifier has been
        // published.
        return pinningVerifier != null;
    }

    private static OCSPResp requestOcspResponse(OCSPReq ocspRequest, String responderUrl) throws OcspRequestException {
        return requestOcspResponseWithMode(ocspRequest, responderUrl, false);
    }

    /**
     * OCSPレスポンスを取得します。<br>
     * @param ocspRequest OCSPリクエスト<br>
     * @param responderUrl OCSPサーバのURL<br>
     * @param forcePost 強制的にhttp Postとする<br>
     * @return OCSPレスポンス<br>
     * @throws OcspRequestException OCSPリクエスト/レスポンスの処理に失敗
     */
    private static OCSPResp requestOcspResponseWithMode(OCSPReq ocspRequest, String responderUrl, boolean forcePost) throws OcspRequestException {
        // Clearing the mode first means a failure before any request is built leaves 0, which
        // keeps checkRevocationStatus from retrying with POST.
        lastRequestMode = 0;
        URL url = null;
        try {
            url = new URL(responderUrl);
        } catch (MalformedURLException e) {
            e.getMessage();
            throw new OcspRequestException("Failed to send OCSP request.", e);
        }
        // クリアテキスト通信が許可されていない場合、https以外はソケットで直接送信する
        if (!NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted() && !"https".equals(url.getProtocol())) {
            return sendRawSocketRequest(ocspRequest, url, forcePost);
        } else {
            return sendHttpRequest(ocspRequest, responderUrl, forcePost);
        }
    }

    /**
     * Always builds the GET URL first so its length can decide the method. POST writes the DER
     * body, and setDoOutput(true) makes HttpURLConnection send it as POST. GET sends the Base64
     * request in the path. A status other than 200 throws, and the whole body is then parsed as an
     * OCSPResp. The traffic tag is cleared only when this method set it.
     */
    private static OCSPResp sendHttpRequest(OCSPReq ocspRequest, String responderUrl, boolean forcePost) throws OcspRequestException {
        HttpURLConnection conn = null;
        boolean statsTagged = tagThreadForTraffic();
        try {
            String encodedRequest = encodeOcspRequest(ocspRequest);
            URL getUrl = new URL(buildResponderUrl(responderUrl, encodedRequest));
            if (forcePost || measureUrlLength(getUrl.toString()) > MAX_GET_URL_LENGTH) {
                lastRequestMode = MODE_POST;
                URL url = new URL(responderUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("Content-Type", "application/ocsp-request");
                conn.setRequestProperty("Accept", "application/ocsp-response");
                conn.setDoOutput(true);
                conn.setConnectTimeout(connectTimeout);
                conn.getConnectTimeout();
                conn.setReadTimeout(readTimeout);
                conn.getReadTimeout();
                DataOutputStream os= new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                os.write(ocspRequest.getEncoded());
                os.flush();
                os.close();
            } else {
                lastRequestMode = MODE_GET;
                conn = (HttpURLConnection) getUrl.openConnection();
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/ocsp-request");
                conn.setRequestProperty("Accept", "application/ocsp-response");
                conn.setConnectTimeout(connectTimeout);
                conn.getConnectTimeout();
                conn.setReadTimeout(readTimeout);
                conn.getReadTimeout();
                conn.connect();
            }
            // The first call to getResponseCode sends the request if it has not been sent yet and
            // reads the status line; later calls return the same code.
            conn.getResponseCode();
            conn.getContentLength();
            conn.getContentType();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.getResponseCode();
                throw new OcspRequestException("Failed to send OCSP request. response code : " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (true) {
                int len = in.read(buffer);

                if (len < 0) {
                    break;
                }

                bOut.write(buffer, 0, len);
            }
            in.close();
            // Bytes that are not a valid OCSP response make the OCSPResp constructor throw
            // IOException, which is reported as a request failure like any I/O error.
            OCSPResp response = new OCSPResp(bOut.toByteArray());
            response.getStatus();
            return response;
        }catch (IOException e){
            e.getMessage();
            throw new OcspRequestException("Failed to send OCSP request.", e);
        } catch (IndexOutOfBoundsException ae) {
            ae.getMessage();
            throw new OcspRequestException("Failed to send OCSP request.", ae);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (statsTagged) {
                TrafficStats.clearThreadStatsTag();
            }
        }
    }

    /**
     * 接続タイムアウトを設定します。
     * @param timeout タイムアウト(ミリ秒)
     */
    public static void setConnectTimeout(int timeout) throws OcspArgumentException {
        // Zero is accepted; only negative values are rejected, and the new value applies to
        // requests started afterwards.
        if (timeout < 0) {
            throw new OcspArgumentException("Connect timeout must be zero or higher.");
        }
        connectTimeout = timeout;
    }

    /**
     * 読み込みタイムアウトを設定します。
     * @param timeout タイムアウト(ミリ秒)
     */
    public static void setReadTimeout(int timeout) throws OcspArgumentException {
        if (timeout < 0) {
            throw new OcspArgumentException("Read timeout must be zero or higher.");
        }
        readTimeout = timeout;
    }

    /**
     * トラフィックタグとしてvalue "0"をスレッドに追加する。
     * 既にスレッドにトラフィックタグが存在すれば何もしない。
     * @return trueはタグ付けされ、falseはされていない
     */
    private static boolean tagThreadForTraffic() {
        // A tag of -1 means the thread has no tag yet. The boolean lets each caller clear only a
        // tag it set itself, so a tag set by an outer caller survives.
        if (TrafficStats.getThreadStatsTag() == -1) {
            TrafficStats.setThreadStatsTag(0);
            return true;
        }
        return false;
    }

    /**
     * Returns the input unchanged while every code point lies in 0x20 to 0x7E. At the first code
     * point outside that range, it copies the prefix and replaces that code point and every later
     * out-of-range one with '?'. For example, "ab\tc" becomes "ab?c". A supplementary character
     * occupies two chars but counts as one code point, so it turns into a single '?'.
     */
    private static String sanitizeUserAgent(String str) {
        String filteredStr = str;
        int length = filteredStr.length();
        for (int charCount, i = 0; i < length; i += charCount) {
            int codePoint = filteredStr.codePointAt(i);
            if (codePoint > 0x1f && codePoint < 0x7f) {
                charCount = Character.charCount(codePoint);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(filteredStr, 0, i);
                for (; i < length; i += charCount) {
                    codePoint = filteredStr.codePointAt(i);
                    charCount = Character.charCount(codePoint);
                    if (codePoint <= 0x1f || codePoint >= 0x7f) {
                        codePoint = 0x3f;
                    }
                    stringBuilder.appendCodePoint(codePoint);
                }
                filteredStr = stringBuilder.toString();
                break;
            }
        }
        return filteredStr;
    }

    /**
     * @deprecated 本メソッドは非推奨です。引数にURLを指定して確認するcheckUrlRevocationを使用してください。<br>
     * 証明書のOCSP拡張からOCSPサーバのURLを取得して失効確認を行います。<br>
     * HTTP GETメソッドでのチェックが失敗した場合は、HTTP POSTメソッドを用いて再度試行します。<br>
     * 証明書にOCSPサーバのURLが無い場合はRESULT_GOODを返します。<br>
     * @param cert 失効確認を行う証明書
     * @param issuerCert cert証明書の発行者証明書
     * @param statusCacheFirst キャッシュの有効ステータスから優先して取得する場合はtrue、有効な場合でもチェックのために通信する場合はfalseを指定します。
     * @return 証明書の失効状態
     *
     * RESULT_GOOD、RESULT_REVOKEDおよびRESULT_UNKNOWNのいずれか
     * @throws OcspArgumentException ライブラリが初期化されていない場合
     * @throws OcspRequestException OCSPリクエストに失敗
     * @throws OcspResponseException OCSPレスポンスの検証に失敗
     */
    @Deprecated
    public static int checkCertificateRevocation(X509Certificate cert, X509Certificate issuerCert ,boolean statusCacheFirst) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        // Passes FLAG_NONE, so a failure after a GET request is retried once with POST, and any
        // other failure is thrown to the caller.
        return checkRevocationStatus(cert, issuerCert, statusCacheFirst, FLAG_NONE);
    }

    @Deprecated
    private static int checkRevocationStatus(X509Certificate cert, X509Certificate issuerCert, boolean statusCacheFirst, int flags) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        issuerCert.getSubjectX500Principal().getName();
        cert.getSubjectX500Principal().getName();
        cert.getSerialNumber().toString(16);
        if(!OcspCache.isCacheReady()) {
            throw new OcspArgumentException("OcspUtil has not been initialized.");
        }

        String cacheKey = OcspCache.computeCacheKey(cert);
        if (statusCacheFirst && cacheKey != null) {
            int status = OcspCache.getStatus(cacheKey);
            if (status == RESULT_GOOD) {
                return RESULT_GOOD;
            }
            if (status == RESULT_REVOKED) {
                return RESULT_REVOKED;
            }
        }

        String responderUrl = extractOcspResponderUrl(cert);
        if (responderUrl == null) {
            return RESULT_GOOD;
        }

        OCSPReq request = null;
        int result = RESULT_GOOD;
        try {
            request = createOcspRequest(cert, issuerCert);
            OCSPResp response = requestOcspResponseWithMode(request, responderUrl, false);
            // The serial number is passed as lowercase hex without leading zeros
            // (BigInteger.toString(16)), matching the format validateOcspResponse compares
            // against.
            result = validateOcspResponse(response, issuerCert.getPublicKey(), cert.getSerialNumber().toString(16), cacheKey);
        } catch (OcspException e) {
            if (flags == FLAG_SOFT_FAIL) {
                result = RESULT_GOOD;
            } else if (lastRequestMode == MODE_GET && request != null) {
                OCSPResp response = requestOcspResponseWithMode(request, responderUrl, true);
                result = validateOcspResponse(response, issuerCert.getPublicKey(), cert.getSerialNumber().toString(16), cacheKey);
            } else {
                throw e;
            }
        }
        return result;
    }

    /**
     * 第一引数で与えられた証明書チェーンに対して、各要素の証明書について失効確認をチェックします。<br>
     * RESULT_GOOD以外の結果が得られた時点でチェックを終了し、その結果を返します。
     * 証明書チェーンを構成できなかった場合にはRESULT_UNKNOWNを返します。
     * @param certChain 失効確認チェックを行う証明書チェーン。順序は問わない。
     * @param host 証明書チェーンを取得した接続先のホスト。
     * @param statusCacheFirst キャッシュの有効ステータスから優先して取得する場合はtrue、有効な場合でもチェックのために通信する場合はfalseを指定します。
     * @return 証明書の失効状態
     * RESULT_GOOD、RESULT_REVOKEDおよびRESULT_UNKNOWNのいずれか
     * @throws OcspArgumentException ライブラリが初期化されていない場合、または証明書チェーンがnullもしくは空の場合
     * @throws OcspRequestException  証明書からリクエストを作成するのに失敗、OCSPサーバへのリクエストに失敗
     * @throws OcspResponseException OCSPレスポンスの処理に失敗
     */
    public static int checkChainRevocation(Certificate[] certChain, String host, boolean statusCacheFirst) throws OcspArgumentException, OcspRequestException, OcspResponseException       {
        return checkChainRevocationInternal(certChain, host, statusCacheFirst, FLAG_NONE, false);
    }

    /**
     * 第一引数で与えられた証明書チェーンに対して、各要素の証明書について失効確認をチェックします。
     * @param certChain 失効確認チェックを行う証明書チェーン。順序は問わない。
     * @param host 証明書チェーンを取得した接続先のホスト。
     * @param statusCacheFirst キャッシュの有効ステータスから優先して取得する場合はtrue、有効な場合でもチェックのために通信する場合はfalseを指定します。
     * @param flags 施行パラメータ。FLAG_SOFT_FAILを指定します。<br>
     * @return 証明書の失効状態。<br>
     * checkChainRevocationに戻り値の定義有り。<br>
     * @throws OcspArgumentException ライブラリが初期化されていない場合、証明書チェーンがnullもしくは空の場合、またはflagsが不正な場合
     * @throws OcspRequestException  証明書からリクエストの作成に失敗、OCSPサーバへのリクエストに失敗
     * @throws OcspResponseException OCSPレスポンスの処理に失敗
     */
    public static int checkChainRevocationWithFlags(Certificate[] certChain, String host, boolean statusCacheFirst, int flags) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        return checkChainRevocationInternal(certChain, host, statusCacheFirst, flags, true);
    }

    /**
     * Flags are checked only when the caller passed them, and FLAG_SOFT_FAIL is the only value
     * accepted, so FLAG_STRICT is rejected too. Duplicates are dropped while keeping first-seen
     * order. A chain that cannot reach the trust store gives UNKNOWN. Each certificate is then
     * checked with the next one as its issuer, stopping at the first result other than GOOD. The
     * appended trust-store certificate only serves as an issuer and is never checked itself, so a
     * chain of three yields two checks.
     */
    private static int checkChainRevocationInternal(Certificate[] certChain, String host, boolean statusCacheFirst, int flags, boolean flagsSpecified) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        int result = RESULT_GOOD;
        if (flagsSpecified) {
            switch(flags){
                case FLAG_SOFT_FAIL : break;
                default: throw new OcspArgumentException("Incorrect flag parameter.");
            }
        }
        if(!OcspCache.isCacheReady()) {
            throw new OcspArgumentException("OcspUtil has not been initialized.");
        }
        if (certChain == null || certChain.length == 0) {
            throw new OcspArgumentException("Certificate chain is null or length 0.");
        }

        // LinkedHashSet drops repeated certificates (Certificate.equals compares encodings) while
        // keeping the order in which each first appeared.
        LinkedHashSet<Certificate> targetCerts = new LinkedHashSet(Arrays.asList(certChain));
        Certificate[] targetChain = targetCerts.toArray(new Certificate[0]);

        List<X509Certificate> chain = buildCertificateChain(targetChain);
        if (chain == null) {
            return RESULT_UNKNOWN;
        }

        for (int i = 0; i < (chain.size() - 1) && result == RESULT_GOOD; i++) {
            result = checkRevocationStatus(chain.get(i), chain.get(i + 1), statusCacheFirst, flags);
        }
        return result;
    }

    /**
     * 指定されたURLに対して失効確認を行います。<br>
     * URLのプロトコルがhttps以外の場合はRESULT_GOODを返します。<br>
     * サーバ証明書チェーンの各証明書を順にチェックし、RESULT_GOOD以外の結果が得られた時点でその結果を返します。<br>
     * サーバ証明書の取得時に失効が検出された場合はRESULT_REVOKEDを返します。<br>
     * @param targetUrl 失効確認対象とするサーバのURL
     * @param statusCacheFirst キャッシュの有効ステータスから優先して取得する場合はtrue、有効な場合でもチェックのために通信する場合はfalseを指定します。
     * @return 証明書の失効状態<br>
     * RESULT_GOOD、RESULT_REVOKEDおよびRESULT_UNKNOWNのいずれか
     * @throws OcspArgumentException ライブラリが初期化されていない場合、またはURLが不正な場合
     * @throws OcspRequestException  サーバ証明書の取得に失敗、証明書からリクエストを作成するのに失敗、OCSPサーバへのリクエストに失敗
     * @throws OcspResponseException OCSPレスポンスの処理に失敗
     */
    public static int checkUrlRevocation(String targetUrl, boolean statusCacheFirst) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        return checkUrlRevocationInternal(targetUrl, statusCacheFirst, FLAG_NONE, false);
    }
    /**
     * 指定されたURLに対して失効確認を行います。<br>戻り値はcheckUrlRevocationにあります。
     * @param targetUrl　失効確認対象とするサーバのURL
     * @param statusCacheFirst キャッシュの有効ステータスから優先して取得する場合はtrue、有効な場合でもチェックのために通信する場合はfalseを指定します。
     * @param flags 施行パラメータ。FLAG_SOFT_FAILを指定します。<br>
     * @return 証明書の失効状態。<br>
     * checkUrlRevocationに戻り値の定義有り<br>
     * @throws OcspArgumentException ライブラリが初期化されていない場合、URLが不正な場合、またはflagsが不正な場合
     * @throws OcspRequestException  サーバ証明書の取得に失敗、証明書からリクエストの作成に失敗、OCSPサーバへのリクエストに失敗
     * @throws OcspResponseException  OCSPレスポンスの処理に失敗
     */
    public static int checkUrlRevocationWithFlags(String targetUrl, boolean statusCacheFirst, int flags) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        return checkUrlRevocationInternal(targetUrl, statusCacheFirst, flags, true);
    }

    /**
     * Validates flags the same way as the chain check, then requires initialisation and a
     * well-formed URL. Any scheme other than https returns GOOD without contacting anything. The
     * server chain is fetched with a TLS connection and handed to the chain check with the URL's
     * host.
     */
    private static int checkUrlRevocationInternal(String targetUrl, boolean statusCacheFirst, int flags, boolean flagsSpecified) throws OcspArgumentException, OcspRequestException, OcspResponseException {
        if (flagsSpecified) {
            switch(flags){
                case FLAG_SOFT_FAIL : break;
                default: throw new OcspArgumentException("Incorrect flag parameter.");
            }
        }
        if(!OcspCache.isCacheReady()) {
            throw new OcspArgumentException("OcspUtil has not been initialized.");
        }
        URL url = null;
        try {
            url = new URL(targetUrl);
        } catch (MalformedURLException e) {
            e.getMessage();
            throw new OcspArgumentException("URL is malformed.", e);
        }
        if (!url.getProtocol().equals("https")) {
            url.getProtocol();
            return RESULT_GOOD;
        }
        Certificate[] serverChain;
        try {
            serverChain = fetchServerCertificates(url);
        } catch (OcspRequestException e) {
            // A revocation found during the TLS handshake is reported as REVOKED before the
            // soft-fail rule is applied, so soft fail does not hide it.
            if (ExceptionCauses.hasCauseOfType(e, CertificateRevokedException.class)) {
                e.getMessage();
                return RESULT_REVOKED;
            }
            if (flags == FLAG_SOFT_FAIL) {
                return RESULT_GOOD;
            }
            throw e;
        }
        // An empty or null chain is a failure in normal mode but GOOD under FLAG_SOFT_FAIL.
        if (serverChain == null || serverChain.length == 0) {
            if (flags == FLAG_SOFT_FAIL) {
                return RESULT_GOOD;
            }
            throw new OcspRequestException("Failed to get server certificates. (chain is null or length 0)");
        }
        return checkChainRevocationInternal(serverChain, url.getHost(), statusCacheFirst, flags, flagsSpecified);
    }

    /**
     * Clears the calling thread's traffic tag whether or not this class set it.
     */
    static void resetTrafficStatsTag() {
        clearTrafficStatsTag();
    }

    /**
     * OCSPレスポンスを検証します。
     * @param response OCSPレスポンス
     * @param publicKey 正規のレスポンス署名証明書の公開鍵
     * @param serialNumber 署名検証対象とする証明書のシリアル番号(16進数)
     * @param serverCertHash cache key of server cert
     * @return 証明書の失効状態<br>
     * RESULT_GOOD、RESULT_REVOKEDおよびRESULT_UNKNOWNのいずれか
     * @throws OcspResponseException OCSPレスポンスの処理に失敗
     */
    private static int validateOcspResponse(OCSPResp response, PublicKey publicKey, String serialNumber, String serverCertHash) throws OcspResponseException {

        if (response.getStatus() != OCSPResp.SUCCESSFUL) {
            response.getStatus();
            throw new OcspResponseException("OCSP response exception found. Status : " + response.getStatus());
        }
        try {
            // レスポンスの署名検証
            BasicOCSPResp basicResp = (BasicOCSPResp) response.getResponseObject();
            X509CertificateHolder[] responderIds = basicResp.getCerts();

            boolean responseOK = false;

            if (responderIds.length != 0) {
                for (X509CertificateHolder responderId : responderIds) {
                    if (isAuthorisedResponder(responderId, publicKey)
                            && basicResp.isSignatureValid(newVerifierProviderBuilder().build(responderId))) {
                        responseOK = true;
                        break;
                    }
                }
            } else if (basicResp.isSignatureValid(newVerifierProviderBuilder().build(publicKey))) {
                responseOK = true;
            }

            if (!responseOK) {
                throw new OcspResponseException("OCSP response signature is incorrect.");
            }

            SingleResp[] singleResponses = basicResp.getResponses();
            if (singleResponses == null || singleResponses.length == 0) {
                throw new OcspResponseException("No OCSP response found.");
            }
            // 指定された証明書シリアル番号のステータスを取得する。
            SingleResp singleResp = null;
            // With several entries, the first one whose serial matches is used. A lone entry must
            // match as well, so a response about another certificate is rejected rather than
            // trusted.
            if (singleResponses.length != 1) {
                for (SingleResp singleResponse : singleResponses) {
                    if (serialNumber.equals(singleResponse.getCertID().getSerialNumber().toString(16))) {
                        singleResp = singleResponse;
                        break;
                    }
                }

                if (singleResp == null) {
                    throw new OcspResponseException("No valid OCSP response found.");
                }
            } else {
                singleResp = singleResponses[0];
                if (!serialNumber.equals(singleResp.getCertID().getSerialNumber().toString(16))) {
                    throw new OcspResponseException("No valid OCSP response found.");
                }
            }

            singleResp.getCertID().getSerialNumber().toString(16);
            // 参考情報としてthisupdateおよびnextupdateを取得する。

            Date thisUpdate = singleResp.getThisUpdate();
            thisUpdate.toString();
            // nextUpdate is optional in OCSP responses and may be null; storeResponse receives it
            // either way.
            Date nextUpdate = singleResp.getNextUpdate();
            if (nextUpdate != null) {
                nextUpdate.toString();
            }
            CertificateStatus certStatus = singleResp.getCertStatus();
            // 証明書ステータスに応じて結果をキャッシュして返す。

            if (certStatus == CertificateStatus.GOOD) {
                OcspCache.storeResponse(serverCertHash, RESULT_GOOD, thisUpdate, nextUpdate);
                return RESULT_GOOD;
            } else if (certStatus instanceof RevokedStatus) {
                OcspCache.storeResponse(serverCertHash, RESULT_REVOKED, thisUpdate, nextUpdate);
                return RESULT_REVOKED;
            } else {
                Objects.toString(certStatus);
                return RESULT_UNKNOWN;
            }
        } catch (CertificateException | OperatorCreationException | CertException e) {
            e.getMessage();
            throw new OcspResponseException("Failed to validate OCSP response signature.", e);
         } catch (OCSPException e) {
             e.getMessage();
             throw new OcspResponseException("OCSP response is not valid or signature validation failed.", e);
        }
    }

    /**
     * レスポンスに埋め込まれた署名者証明書が、発行者自身の鍵を持つか、発行者の鍵で署名されOCSP署名用途
     * (id-kp-OCSPSigning)を持つ証明書であるかを判断します(RFC 6960 4.2.2.2)。
     */
    private static boolean isAuthorisedResponder(X509CertificateHolder cert, PublicKey issuerKey) throws OperatorCreationException, CertException {
        if (cert.getSubjectPublicKeyInfo().equals(SubjectPublicKeyInfo.getInstance(issuerKey.getEncoded()))) {
            return true;
        }
        ExtendedKeyUsage usage = ExtendedKeyUsage.fromExtensions(cert.getExtensions());
        return usage != null && usage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
                && cert.isSignatureValid(newVerifierProviderBuilder().build(issuerKey));
    }

    /**
     * 署名検証用のビルダーを作成します。SECURITY_PROVIDERがnullの場合は既定のプロバイダを使用します。
     */
    private static JcaContentVerifierProviderBuilder newVerifierProviderBuilder() {
        // A fresh builder is returned on each call, so the provider setting never leaks between
        // verifications.
        JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
        return (SECURITY_PROVIDER != null) ? builder.setProvider(SECURITY_PROVIDER) : builder;
    }

    /**
     * SPKI情報を用いて通信先のホストの証明書と登録証明書のSPKI情報が一致するかをチェックします。<br>
     * ホスト名がnullの場合やピンニングが初期化されていない場合はtrueを返します。<br>
     * @param certChain 証明書チェーン。<br>
     * @param host 証明書チェーンを取得した接続先のホスト。<br>
     * @return ホスト名に対してSPKIチェックが無い場合や登録情報と一致が確認できた場合はtrue、一致が確認できない場合はfalse
     * @throws OcspArgumentException ホスト名/ピニング処理に失敗
     */
    static boolean verifyPinning(List<X509Certificate> certChain, String host) throws OcspArgumentException {
        // The field is read once into a local, so a verifier published by another thread mid-call
        // cannot change which one is used. Verifier runtime errors are rethrown as
        // OcspArgumentException carrying the same message.
        if (host != null) {
            PinningVerifier verifier = pinningVerifier;
            if (verifier != null) {
                try {
                    return verifier.verify(certChain, host);
                } catch (RuntimeException e) {
                    throw new OcspArgumentException(e.getMessage());
                }
            }
        }
        return true;
    }

    private static void clearTrafficStatsTag() {
        TrafficStats.clearThreadStatsTag();
    }

    /**
     * OCSPレスポンスのキャッシュを全て削除します。
     * ライブラリが初期化されていない場合は何もしません。
     */
    public static void clearCache() {
        if(!OcspCache.isCacheReady()) {
            return;
        }
        OcspCache.clearAll();
    }

    /**
     * DER bytes are Base64-encoded without line breaks and then URL-encoded, so '+', '/' and '='
     * grow to %2B, %2F and %3D. For example, "ab+/=" becomes "ab%2B%2F%3D", and this growth counts
     * toward MAX_GET_URL_LENGTH.
     */
    private static String encodeOcspRequest(OCSPReq ocspRequest) throws IOException {
        byte[] requestBase64 = Base64.encode(ocspRequest.getEncoded(), Base64.NO_WRAP);
        return URLEncoder.encode(new String(requestBase64, Charset.forName("UTF-8")), "UTF-8");
    }

    /**
     * 既知のCA証明書(AndroidCAStore)からルート証明書とそのサブジェクト文字列(DN)を保持する。
     * 既に存在する場合は何もせずに戻る。
     */
    private static void loadTrustStoreAliases() {
        // Loading runs once under CA_STORE_LOCK. Any exception discards the partly filled map by
        // setting it to null, so the next caller tries the whole load again.
        synchronized (CA_STORE_LOCK) {
            if (trustedCertAliases != null) {
                return;
            }
            trustedCertAliases = new HashMap<>();
            try {
                androidCaStore = KeyStore.getInstance(ANDROID_CA_STORE);
                androidCaStore.load(null, null);
                Enumeration<String> aliases = androidCaStore.aliases();
                while (aliases.hasMoreElements()) {
                    final String alias = aliases.nextElement();
                    X509Certificate cert = (X509Certificate) androidCaStore.getCertificate(alias);
                    // Subject names are rewritten with the same pattern as issuer names in
                    // findIssuerInTrustStore, so the two strings can be compared directly.
                    String subjectName = cert.getSubjectX500Principal().getName().replaceAll(DN_SEPARATOR_REGEX, DN_SEPARATOR);
                    trustedCertAliases.put(subjectName, alias);
                }
            } catch (KeyStoreException e) {
                e.getMessage();
                trustedCertAliases = null;
            } catch (CertificateException e) {
                e.getMessage();
                trustedCertAliases = null;
            } catch (NoSuchAlgorithmException e) {
                e.getMessage();
                trustedCertAliases = null;
            } catch (IOException e) {
                e.getMessage();
                trustedCertAliases = null;
            }
        }
    }


    /**
     * OCSPリクエストを作成します。
     * @param cert 失効確認をするクライアント証明書
     * @param issuerCert certの発行者証明書
     * @return OCSPリクエスト
     * @throws OcspRequestException OCSPリクエストの作成に失敗
     */
    private static OCSPReq createOcspRequest(X509Certificate cert, X509Certificate issuerCert) throws OcspRequestException {
        // The CertificateID combines the hashed issuer name and key with the certificate's serial
        // number, and the built request holds exactly that one ID. Any exception, including a
        // missing digest algorithm or an encoding error, becomes an OcspRequestException with the
        // cause attached.
        try {
            OCSPReqBuilder gen = new OCSPReqBuilder();
            CertificateID certId = new CertificateID(new MessageDigestCalculator(MessageDigest.getInstance(DIGEST_ALGORITHM)),
                    new X509CertificateHolder(issuerCert.getEncoded()), cert.getSerialNumber());
            gen.addRequest(certId);
            return gen.build();
        } catch (Exception e) {
            e.getMessage();
            throw new OcspRequestException("Failed to generate OCSP request. ", e);
        }
    }

    /**
     * Joins the responder URL and the encoded request with exactly one slash. For example, a base
     * ending in "/ocsp" gives "/ocsp/<encoded>", and a base ending in "/ocsp/" gives the same
     * result instead of a double slash.
     */
    private static String buildResponderUrl(String baseUrl, String encodedRequest) {
        if (baseUrl.endsWith("/")) {
            return baseUrl + encodedRequest;
        } else {
            return baseUrl + "/" + encodedRequest;
        }
    }

    /**
     * Counts bytes, not characters, so a non-ASCII character counts for more than one. A null or
     * empty URL becomes an IOException, which callers report as a failure to encode the request.
     */
    private static int measureUrlLength(String url) throws IOException, IndexOutOfBoundsException {
        if (url == null || url.length() == 0) {
            throw new IOException("Failed to encode OCSP request.");
        }
        return url.getBytes(Charset.forName("UTF-8")).length;
    }

    /**
     * 証明書のAIA拡張からOCSPサーバのURLを取得します。<br>
     * 取得できない場合はnullを返します。
     */
    private static String extractOcspResponderUrl(X509Certificate cert) {
        // getExtensionValue returns the extension value wrapped in a DER OCTET STRING, and that
        // wrapper has to be removed before the AuthorityInformationAccess sequence can be parsed.
        byte[] bytes = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (bytes == null) {
            return null;
        }
        try {
            AuthorityInformationAccess authorityInformationAccess = AuthorityInformationAccess
                    .getInstance(
                            ASN1Sequence
                                    .getInstance(ASN1Primitive
                                            .fromByteArray(
                                                    ((DEROctetString) new ASN1InputStream(bytes).readObject())
                                                            .getOctets())));

            // Returns the first location that is a URI and whose access method is OCSP; locations
            // of other kinds are skipped. Without one, the result is null, which
            // checkRevocationStatus treats as GOOD.
            for (AccessDescription accessDescription : authorityInformationAccess.getAccessDescriptions()) {
                GeneralName gn = accessDescription.getAccessLocation();
                if (gn.getTagNo() != GeneralName.uniformResourceIdentifier) {
                    continue;
                }
                if (X509ObjectIdentifiers.id_ad_ocsp.getId().equals(accessDescription.getAccessMethod().getId())) {
                    ASN1IA5String resourceIdentifier = ASN1IA5String.getInstance(gn.getName());
                    return resourceIdentifier.getString();
                }
            }
            return null;

        } catch (IOException e) {
            return null;
        }
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Looks up the issuer only by its rewritten DN string, loading the trust-store map on first
     * use. It returns null when the map or store is unavailable, when no alias matches, or when
     * the store lookup throws.
     */
    private static X509Certificate findIssuerInTrustStore(X509Certificate cert) {
        String issuerDn = cert.getIssuerX500Principal().getName().replaceAll(DN_SEPARATOR_REGEX,
                DN_SEPARATOR);
        loadTrustStoreAliases();
        if (trustedCertAliases == null || androidCaStore == null) {
            return null;
        }
        try {
            String alias = trustedCertAliases.get(issuerDn);
            if (alias != null) {
                return (X509Certificate) androidCaStore.getCertificate(alias);
            }
        } catch (KeyStoreException e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * サーバから証明書チェーンを取得します。<br>
     * リダイレクトは追跡しません<br>
     * @param url 通信先url<br>
     * @return サーバから取得した証明書チェーン<br>
     * @throws OcspRequestException サーバからの証明書取得に失敗
     */
    private static Certificate[] fetchServerCertificates(URL url) throws OcspRequestException {
        HttpsURLConnection conn = null;
        boolean statsTagged = tagThreadForTraffic();
        try {
            conn = (HttpsURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeout);
            conn.getConnectTimeout();
            conn.setReadTimeout(readTimeout);
            conn.getReadTimeout();
            conn.connect();
            return conn.getServerCertificates();
        } catch (IOException e) {
            e.getMessage();
            throw new OcspRequestException("Failed to get server certificates.", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (statsTagged) {
                TrafficStats.clearThreadStatsTag();
            }
        }
    }
}
