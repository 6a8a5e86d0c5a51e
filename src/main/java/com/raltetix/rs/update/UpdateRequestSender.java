package com.raltetix.rs.update;

import android.text.TextUtils;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.TlsConnection;
import com.raltetix.rs.firebase.AnalyticsLogger;
import com.raltetix.rs.net.web.SslSocketFactoryProvider;
import com.raltetix.rs.util.AppUtil;
import com.raltetix.rs.util.RemoteCallLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import errors.ServerException;

public class UpdateRequestSender {

    private static final String logTag = "f";

    public static final int TIMEOUT_MILLIS = 8000;


    private String sendPost(String url, HashMap<String, String> map, boolean useOcspCheck) throws ServerException {
        RemoteCallLogger.info(logTag, url + " " + map.toString() + " " + useOcspCheck);
        HttpURLConnection urlc = null;
        PrintWriter out = null;
        BufferedReader in=null;
        String response="";
        try {

            URL tempUrl=new URL(url);
            String protocol=tempUrl.getProtocol();

            if (!protocol.contains("https")) {
                urlc =(HttpURLConnection) tempUrl.openConnection();
            }
            else if (useOcspCheck) {
                OcspUtil.initialize(AppUtil.context);
                urlc = (HttpsURLConnection)tempUrl.openConnection();
            }
            else {
                SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider();
                urlc =  (HttpsURLConnection)tempUrl.openConnection();
                ((HttpsURLConnection)urlc).setSSLSocketFactory(sslSocketFactoryProvider.getSocketFactory());
                ((HttpsURLConnection) urlc).setHostnameVerifier(UpdateRequestSender::verifyWithDefaultVerifier);
            }




            urlc.setConnectTimeout(TIMEOUT_MILLIS);
            urlc.setReadTimeout(TIMEOUT_MILLIS);
            urlc.setUseCaches(false);
            urlc.setDoInput(true);
            urlc.setDoOutput(true);
            urlc.setRequestMethod("POST");
            urlc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            urlc.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            urlc.setRequestProperty("Accept-Language", "ko");
            urlc.setRequestProperty("Accept-Encoding", "gzip");
            urlc.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            urlc.setRequestProperty("Connection", "Keep-Alive");
            urlc.setRequestProperty("Keep-Alive", "header");
            HttpURLConnection.setFollowRedirects(true);
            urlc.setInstanceFollowRedirects(true);
            if(useOcspCheck&&protocol.contains("https")){
                TlsConnection tlsConnection = new TlsConnection(urlc);
                tlsConnection.setOcspEnabled(false);
                tlsConnection.connect();
            }
            out = new PrintWriter(urlc.getOutputStream());
            out.print(buildQuery(map));
            out.flush();
            out.close();

            if(urlc.getResponseCode() != -1) {
                // The body is gzip-decoded only when the server says so
                String contentEncoding = urlc.getHeaderField("content-Encoding");
                if(TextUtils.isEmpty(contentEncoding) || !contentEncoding.contains("gzip")){
                    in = new BufferedReader(new InputStreamReader(urlc.getInputStream(),"UTF-8"));
                }
                else {
                    GZIPInputStream input = new GZIPInputStream(urlc.getInputStream());
                    in = new BufferedReader(new InputStreamReader(input,"UTF-8"));
                }

                String temp;
                while ((temp = in.readLine()) != null) {
                    response += temp;
                }
                in.close();
            } else {
                return null;
            }

        }
        catch (UnknownHostException whe) {
            RemoteCallLogger.error(logTag, whe.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, whe.getMessage());
            throw new ServerException(logTag, 20020, whe);
        }
        catch (MalformedURLException mue) {
            RemoteCallLogger.error(logTag, mue.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, mue.getMessage());
            throw new ServerException(logTag, 20020, mue);
        }
        catch (SSLPeerUnverifiedException sslPEX) {
            RemoteCallLogger.error(logTag, sslPEX.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, sslPEX.getMessage());
            throw new ServerException(logTag, 20021, sslPEX);
        }
        catch (SSLHandshakeException sslHEX) {
            RemoteCallLogger.error(logTag, sslHEX.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, true, url, sslHEX.getMessage());
            throw new ServerException(logTag, 20022, sslHEX);
        }
        catch (IOException ie) {
            RemoteCallLogger.error(logTag, ie.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, ie.getMessage());
            throw new ServerException(logTag, 20020, ie);
        }
        catch (Exception ex) {
            RemoteCallLogger.error(logTag, ex.getMessage());
            AnalyticsLogger.getInstance().logWebConnectCheck(false, false, url, ex.getMessage());
            throw new ServerException(logTag, 20002, ex);
        }
        finally {
            if(out != null)
                out.close();

            if(urlc != null)
                urlc.disconnect();
        }

        return response;
    }

    private static boolean verifyWithDefaultVerifier(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    public String buildQuery(HashMap<String, String> params) {
        if (params == null) throw new IllegalArgumentException("argument is null");
        Set<String> keys = params.keySet();
        StringBuffer buf = new StringBuffer();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            if (buf.length() > 0) buf.append('&');
            String key = it.next();
            String value = params.get(key);

            // "encurid" is sent as is, without URL encoding
            if (TextUtils.equals("encurid", key)) {
                buf.append(key);
                buf.append('=');
                buf.append(value);
            } else {
                try {
                    buf.append(URLEncoder.encode(key, "UTF-8"));
                    buf.append('=');
                    buf.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException uee) {
                }
            }

        }
        RemoteCallLogger.info(logTag, buf.toString());
        return buf.toString();
    }

    public String requestSecure(String url, String model_code, String os_version) throws ServerException {
        RemoteCallLogger.debug(logTag, url + "  " + model_code + " " + os_version);
        try {
            HashMap<String, String> params=new HashMap<String, String>();

            params.put("model_code", model_code);
            params.put("os_version", os_version);

            return sendPost(url, params, true);
        } catch (ServerException serverException) {
            throw serverException;
        } catch (Exception e) {
        }
        return null;
    }
    public String requestPlain(String url, String model_code, String os_version) throws ServerException {
        try {
            HashMap<String, String> params=new HashMap<String, String>();

            params.put("model_code", model_code);
            params.put("os_version", os_version);
            return sendPost(url, params, false);
        } catch (ServerException serverException) {
            throw serverException;
        } catch (Exception e) {
        }
        return null;
    }

}
