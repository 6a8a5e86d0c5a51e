/*
 * Sends form-encoded POST requests over HTTP or HTTPS and returns the response body as a string,
 * or null from requestQuery when no valid HTTP status comes back. There are two request paths.
 * requestQuery uses a local connection, unwraps gzip and joins lines. postForm uses the shared
 * connection field and a custom socket factory, and only reads a body on 200. Both add device
 * headers, re-post to the Location of a 301 or 302 by calling themselves again, and turn failures
 * into RuntimeException codes or ServerException after logging them. Both also report durations
 * inside a fixed window. currentUrl and responseCode are left holding the last request's values
 * for getUrl and getResponseCode.
 */
package com.raltetix.rs.net.web;

import android.os.Build;
import android.text.TextUtils;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.TlsConnection;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;
import errors.ServerException;
import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class WebQueryClient {
    private final String logTag = "Query";
    private boolean jsonAccept = false;
    private int responseCode;
    /**
     * Only a total time strictly between 10000 and 600000 ms is reported; for example 12000 ms is
     * logged and 8000 ms is not.
     */
    private final int lowerElapsedMs = 10000;
    private final int upperElapsedMs = 600000;
    /**
     * Only postForm uses this field; requestQuery declares a local of the same name that hides it.
     */
    private HttpURLConnection connection = null;
    /**
     * Assigned from the raw string before parsing, so a malformed URL still lands here.
     */
    private String currentUrl = null;
    private String requestBody = null;
    
    public WebQueryClient() {
    }
    
    /**
     * Stays 0 until a status is read, and keeps the previous request's value when a call fails
     * before the status is fetched.
     */
    public int getResponseCode() {
        return responseCode;
    }
    
    public URL getUrl() {
        // Returns null before any request, since new URL(null) throws MalformedURLException, and
        // also when the stored string is malformed.
        try {
            return new URL(currentUrl);
        } catch(MalformedURLException e) {
            return null;
        }
    }
    
    /**
     * When true, both request paths send Accept: application/json.
     */
    public WebQueryClient(boolean jsonAccept) {
        this();
        this.jsonAccept = jsonAccept;
    }
    
    public String queryDefault(String url, String requestString) throws Exception {
        return requestQuery(url, requestString);
    }
    
    public String requestQuery(String url, String requestString) throws Exception {
        long startElapsed = System.currentTimeMillis();
        currentUrl = url;
        String result = "";
        RemoteCallLogger.info(logTag, url + " " + requestString + " ");
        
        PrintWriter printWriter = null;
        HttpURLConnection connection = null;
        try {
            // This URL local hides the String field of the same name; the field was already set
            // from the raw argument.
            URL currentUrl = new URL(url);
            if (currentUrl.getProtocol().contains("https") == true) {
                OcspUtil.initialize(AppUtil.context);
                connection = (HttpsURLConnection) currentUrl.openConnection();
            }
            else {
                connection = (HttpURLConnection) currentUrl.openConnection();
            }
            
            // Each limit is 8 s; exceeding one raises SocketTimeoutException, an IOException,
            // which ends as ERROR_IO_EXCEPTION.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            connection.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            connection.setRequestProperty("Accept-Language", "ko");
            // Because gzip is requested explicitly, the response is decompressed by hand below
            // when the server marks it gzip.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Keep-Alive", "header");
            // setRequestProperty replaces the earlier Accept list rather than adding to it.
            if (this.jsonAccept) {
                connection.setRequestProperty("Accept", "application/json");
            }
            
            // The network header is "1" on Wi-Fi and "0" otherwise.
            connection.setRequestProperty("rc_cust_model", Build.MODEL);
            connection.setRequestProperty("rc_cust_network", this.networkTypeCode());
            connection.setRequestProperty("rc_cust_os", "android");
            
            
            // setFollowRedirects is static and changes the default for every HttpURLConnection
            // created afterward in the process.
            HttpURLConnection.setFollowRedirects(true);
            connection.setInstanceFollowRedirects(true);
            
            boolean isHttps = currentUrl.getProtocol().contains("https");
            if (isHttps) {
                TlsConnection tlsConnection = new TlsConnection(connection);
                tlsConnection.setOcspEnabled(false);
            }
            
            // The body must be written before getResponseCode, because reading the status
            // completes the request and the output stream can no longer be used.
            printWriter = new PrintWriter(connection.getOutputStream());
            printWriter.print(requestString);
            printWriter.flush();
            printWriter.close();
            responseCode = connection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (responseCode != -1) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // The redirected request's body is returned to the caller
                    String newUrl = connection.getHeaderField("Location");
                    // responseCode and currentUrl end up holding the values from the redirected
                    // request.
                    result = redirectToQuery(newUrl, requestString, connection);
                } else {
                    String encoding = connection.getHeaderField("content-Encoding");
                    // The placeholder avoids calling contains on null; it does not contain "gzip",
                    // so the raw stream is read.
                    if (TextUtils.isEmpty(encoding)) encoding = "unEncoding";

                    InputStream inputStream;
                    if (encoding.contains("gzip")) inputStream = new GZIPInputStream(connection.getInputStream());
                    else inputStream = connection.getInputStream();

                    // Decoded as UTF-8 regardless of any charset the server declares.
                    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

                    // Lines are joined without separators
                    String responseText = "";
                    String line;
                    while ((line = in.readLine()) != null) {
                        responseText = responseText + line;
                    }
                    in.close();
                    result = responseText;
                }
            } else {
                // No valid HTTP response
                result = null;
            }
        }
        catch(UnknownHostException e) {
            // UnknownHostException, MalformedURLException and both SSL exceptions are IOException
            // subclasses, so they must be caught before the general IOException clause to get
            // their own handling.
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
            throw new RuntimeException("ERROR_IO_EXCEPTION");
        }
        catch (MalformedURLException e) {
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            // A malformed URL is only logged; nothing is thrown and the method returns the empty
            // string it started with.
            RemoteCallLogger.error(logTag, e.getMessage());
        }
        catch (SSLPeerUnverifiedException e) {
            // The second flag is true only in the two SSL branches.
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
            throw new RuntimeException("ERROR_SSL_PEER");
        }
        catch (SSLHandshakeException e) {
            RemoteCallLogger.error(logTag, e.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, e.getMessage());
            throw new RuntimeException("ERROR_SSL_HANDSHAKE");
        }
        catch (IOException e) {
            RemoteCallLogger.error(logTag, e.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            throw new RuntimeException("ERROR_IO_EXCEPTION");
        }
        catch (Exception e2) {
            // This also catches RuntimeExceptions thrown by the nested redirect call, so a
            // redirected failure is logged twice and reaches the caller wrapped in
            // ServerException.
            RemoteCallLogger.error(logTag, e2.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e2.getMessage());
            throw new ServerException("Query", 20002, e2);
        }
        finally {
            // This covers a write that throws before the close above; closing a PrintWriter twice
            // has no further effect.
            if (printWriter != null) {
                printWriter.close();
            }
            if (connection != null) {
                connection.disconnect();
            }

            long elapsed = System.currentTimeMillis() - startElapsed;
            // For a redirect this time includes the nested request, which reports its own time
            // too, so one call can report twice.
            if (elapsed > lowerElapsedMs && elapsed < upperElapsedMs) {
                Logger.d("elapsed time : " + elapsed);
                AnalyticsLogger.getInstance().logWebSpeedCheck(url, (int) elapsed);
            }
        }
        return result;
    }
    
    private static boolean verifyWithDefaultVerifierFallback(String hostName, SSLSession session) {
        // Delegates to the platform's default HostnameVerifier, exactly as the public method below
        // does.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }


    public static boolean verifyWithDefaultVerifier(String hostName, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }
    
    /**
     * Returns "0" whenever AppUtil.isWifiConnected is false, including when there is no connection
     * at all.
     */
    private String networkTypeCode() {
        boolean wifiConnected = AppUtil.isWifiConnected();
        
        if (wifiConnected) return "1";
        
        return "0";
    }
    
    private String redirectToQuery(String url, String requestString, HttpURLConnection connection) throws Exception {
        // Closes the first connection, then re-posts the same body to the Location URL; the nested
        // call overwrites currentUrl and responseCode.
        if (connection != null) {
            connection.disconnect();
        }
        return requestQuery(url, requestString);
    }
    
    public String postForm(String url, String requestString) throws Exception {
        long startElapsed = System.currentTimeMillis();
        currentUrl = url;
        String result = "";
        
        // This check runs before the try, so this ServerException skips the error logging and
        // timing below.
        if(AppUtil.isValidUrl(url) == false)
        {
            throw new ServerException(this, 20002);
        }
        
        RemoteCallLogger.info(logTag, "url [null]" + " parameters [" + requestString + "] ");

        try {
            URL dataUrl = new URL(url);
            // Stored so the Content-Length header and the written body come from the same string.
            requestBody = requestString;
            
            // Any scheme other than https is cast to HttpURLConnection; a non-HTTP scheme fails
            // that cast and ends in the ServerException clause.
            if (dataUrl.getProtocol().toLowerCase().equals("https") == false) { // http
                connection = (HttpURLConnection) dataUrl.openConnection();
            }
            else {  // https
                // The factory from SslSocketFactoryProvider replaces the default one for this
                // connection's TLS sockets.
                SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider();
                connection = (HttpsURLConnection) dataUrl.openConnection();
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactoryProvider.getSocketFactory());
            }
            
            // Start URLConnection
            if (connection != null) {
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("Accept-Language", "ko");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // getBytes uses the platform default charset, as does PrintWriter, so the declared
                // length matches the bytes written.
                connection.setRequestProperty("Content-Length", Integer.toString(requestBody.getBytes().length));
                connection.setRequestProperty("Content-Language", "ko-KR");
                if (this.jsonAccept) connection.setRequestProperty("Accept", "application/json");
                
                connection.setRequestProperty("rc_cust_model", Build.MODEL);
                connection.setRequestProperty("rc_cust_network", this.networkTypeCode());
                connection.setRequestProperty("rc_cust_os", "android");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Keep-Alive", "header");

                HttpURLConnection.setFollowRedirects(true);
                connection.setInstanceFollowRedirects(true);

                PrintWriter printWriter = new PrintWriter(connection.getOutputStream());
                printWriter.print(requestBody);
                printWriter.flush();
                printWriter.close();
                
                long start = System.nanoTime();
                
                long end = System.nanoTime();
                System.out.println("request time start : " + start + ", end : " + end + ", " + (end - start));
                
                // 200 returns a body, with each line ending in "\n", and a redirect the redirected
                // post's result. Other statuses leave the result as "".
                responseCode = connection.getResponseCode();
                // A status such as 404 reads no body, and the method returns "".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Unlike requestQuery, this reader uses the platform default charset and does
                    // not unwrap gzip.
                    BufferedReader in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                    String responseText = "";
                    String line = "";
                    while ((line = in.readLine()) != null) {
                        responseText = responseText + line + "\n";
                    }
                    in.close();
                    result = responseText;
                }
                else if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String newUrl = connection.getHeaderField("Location");
                    // As in requestQuery, the redirected result is returned. The nested postForm
                    // call also sets the shared connection field to null in its finally block, so
                    // the disconnect below is skipped.
                    result = redirectToPost(newUrl, requestBody, connection);
                }
            }
        }
        catch(UnknownHostException e) {
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
            throw new RuntimeException("ERROR_IO_EXCEPTION");
        }
        catch (MalformedURLException e) {
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
        }
        catch (SSLPeerUnverifiedException e) {
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
            throw new RuntimeException("ERROR_SSL_PEER");
        }
        catch (SSLHandshakeException e) {
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, e.getMessage());
            RemoteCallLogger.error(logTag, e.getMessage());
            throw new RuntimeException("ERROR_SSL_HANDSHAKE");
        }
        catch (IOException e) {
            RemoteCallLogger.error(logTag, e.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e.getMessage());
            throw new RuntimeException("ERROR_IO_EXCEPTION");
        }
        catch (Exception e2) {
            // This maps exceptions the same way as requestQuery, so failures from a redirected
            // post also end wrapped in ServerException here.
            RemoteCallLogger.error(logTag, e2.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, e2.getMessage());
            throw new ServerException("Query", 20002, e2);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
                // Clearing the field hands it back empty, so the next postForm on this instance
                // opens its own connection.
                connection = null;
            }

            long elapsed = System.currentTimeMillis() - startElapsed;
            if (elapsed > lowerElapsedMs && elapsed < upperElapsedMs) {
                Logger.d("elapsed time : " + elapsed);
                AnalyticsLogger.getInstance().logWebSpeedCheck(url, (int) elapsed);
            }
        }
        return result;
    }

    public String postFormDefault(String url, String postParams) throws Exception {
        // Plain delegate kept as a second entry point.
        return postForm(url, postParams);
    }
    
    private String redirectToPost(String url, String requestString, HttpURLConnection connection) throws Exception {
        // The connection passed in is the shared field; disconnecting it here still leaves the
        // field set until the nested postForm opens a new one.
        if (connection != null) {
            connection.disconnect();
        }
        return postForm(url, requestString);
    }
}
