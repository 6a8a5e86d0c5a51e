package com.ixvano.android.ocsplib;

import android.annotation.SuppressLint;

import exceptions.OcspArgumentException;
import exceptions.OcspException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS通信時に OCSP検証を行う機能を追加したクラスです。
 *
 */
@SuppressLint("NewApi")
public class TlsConnection {

  /**
   * Four shared factories, one for each combination of OCSP on or off and policy 2 or not. Each is
   * created lazily, once per process.
   */
  private static SSLSocketFactory socketFactory           = null;
  private static SSLSocketFactory fallbackSocketFactory   = null;
  private static SSLSocketFactory lenientSocketFactory         = null;
  private static SSLSocketFactory lenientFallbackSocketFactory = null;
  private static HostnameVerifier hostnameVerifier        = null;

  private static final Object SOCKET_FACTORY_LOCK     = new Object();
  private static final Object VERIFIER_LOCK           = new Object();

  private boolean ocspEnabled = true;

  private final HttpURLConnection connection;

  /**
   * {@link HttpURLConnection}のインスタンスをラップするインスタンスを生成します。
   *
   * @param connection {@link HttpURLConnection}のインスタンス。
   */
  public TlsConnection(final HttpURLConnection connection) {
    this.connection = connection;
  }

  private SSLSocketFactory createSocketFactory(boolean ocspEnabled, int policy) throws
      GeneralSecurityException {
    final SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(
        null,
        new TrustManager[]{ExtendedTrustManagers.createExtendedTrustManager(ocspEnabled, policy)},
        new SecureRandom());
    return sslContext.getSocketFactory();
  }

  private HostnameVerifier getHostnameVerifier() {
    synchronized (VERIFIER_LOCK) {
      if (hostnameVerifier == null) {
        // The default hostname check must pass first; pinning is then required. Any failure to get
        // or build the chain rejects the host.
        hostnameVerifier = new HostnameVerifier() {
          @Override
          public boolean verify(String hostname, SSLSession session) {
            boolean result = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname,
                session);
            if (result) {
              result = false;
              try {
                List<X509Certificate> chain = OcspUtil.buildCertificateChain(session.getPeerCertificates());
                if (chain == null) {
                  return result;
                }
                result = OcspUtil.verifyPinning(chain, hostname);
              } catch (SSLPeerUnverifiedException | OcspArgumentException ex) {
                // ignore
              }
            }
            return result;
          }
        };
      }
      return hostnameVerifier;
    }
  }

  /**
   * Every policy other than 2 shares the same factory, so policy 0 and policy 3 give identical
   * behaviour.
   */
  private SSLSocketFactory getSocketFactory(boolean ocspEnabled, int policy) throws GeneralSecurityException {
    synchronized (SOCKET_FACTORY_LOCK) {
      if (ocspEnabled) {
        if (policy == 2) {
          if (fallbackSocketFactory == null) {
            fallbackSocketFactory = createSocketFactory(ocspEnabled, policy);
          }
          return fallbackSocketFactory;
        } else {
          if (socketFactory == null) {
            socketFactory = createSocketFactory(ocspEnabled, policy);
          }
          return socketFactory;
        }
      } else {
        if (policy == 2) {
          if (lenientFallbackSocketFactory == null) {
            lenientFallbackSocketFactory = createSocketFactory(ocspEnabled, policy);
          }
          return lenientFallbackSocketFactory;
        } else {
          if (lenientSocketFactory == null) {
            lenientSocketFactory = createSocketFactory(ocspEnabled, policy);
          }
          return lenientSocketFactory;
        }
      }
    }
  }

  /** 既定のポリシーを使用して接続します。 */
  public void connect() throws IOException {
    connectWithPolicy(0);
  }

  /**
   * ポリシーを使用して接続します。
   *
   * @param policy ポリシーID
   */
  public void connectWithPolicy(int policy) throws IOException {
    // Fails as an SSL error before connecting if the cache directory was never set up or no longer
    // exists.
    if (!OcspUtil.isCacheReady()) {
      throw new SSLPeerUnverifiedException("OcspUtil has not been initialized.");
    }

    // ポリシー1ではOCSP検証用のソケットファクトリを設定しない
    if (policy != 1) {
      // Connections that are not HTTPS connect without any revocation checking.
      if (connection instanceof HttpsURLConnection) {
        try {
          ((HttpsURLConnection) connection).setSSLSocketFactory(getSocketFactory(ocspEnabled, policy));
          if (OcspUtil.isPinningEnabled()) {
            ((HttpsURLConnection) connection).setHostnameVerifier(getHostnameVerifier());
          }
        } catch (GeneralSecurityException ex) {
          OcspLog.info(OcspLog.withThreadName(ex.getMessage()));
          // Under policy 2, a failure to build the factory is logged and the connection proceeds
          // with the connection's existing socket factory.
          if (policy != 2) {
            throw new SSLPeerUnverifiedException("Failed to create socket factory. " + ex.getMessage
                ());
          }
        }
      }
    }
    connection.connect();
  }

  /**
   * OCSP検証の有効・無効をセットします。
   *
   * @param enabled 有効にする場合はtrue。無効にする場合はfalse。
   */
  public void setOcspEnabled(boolean enabled) {
    ocspEnabled = enabled;
  }

  /**
   * Only the socket-based checkServerTrusted adds the revocation check. The SSLEngine and
   * two-argument overloads delegate directly and do not check revocation.
   */
  private static final class ExtendedTrustManagers {

    private static X509ExtendedTrustManager getDefaultExtendedTrustManager() throws
        GeneralSecurityException {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      TrustManager[] trustManagers = factory.getTrustManagers();
      for (TrustManager trustManager : trustManagers) {
        if (trustManager instanceof X509ExtendedTrustManager) {
          return (X509ExtendedTrustManager) trustManager;
        }
      }
      throw new GeneralSecurityException("X509TrustManager is not found in " + Arrays.toString
          (trustManagers));
    }

    static X509ExtendedTrustManager createExtendedTrustManager(final boolean ocspEnabled,
                                                               final int policy) throws GeneralSecurityException {

      final X509ExtendedTrustManager delegate = getDefaultExtendedTrustManager();

      return new X509ExtendedTrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws java.security.cert.CertificateException {
          delegate.checkClientTrusted(chain, authType, socket);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws java.security.cert.CertificateException {
          // Standard chain validation runs first, so revocation is checked only for chains the
          // platform already trusts.
          delegate.checkServerTrusted(chain, authType, socket);
          int result;
          try {
            result = OcspUtil.checkChainRevocation(chain, null,
                ocspEnabled);
          } catch (OcspException ex) {
            OcspLog.info(OcspLog.withThreadName(ex.getMessage()));
            // ポリシー2では検証処理の失敗を検証成功として扱う
            if (policy != 2) {
              throw new java.security.cert.CertificateException("Failed to verify server certificate. (" + ex.getMessage
                  () + ")", ex);
            }
            result = OcspUtil.RESULT_GOOD;
          }
          // Any non-zero result from checkChainRevocation fails the handshake.
          if (result != OcspUtil.RESULT_GOOD) {
            throw new java.security.cert.CertificateException("Certificate is not valid.");
          }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return delegate.getAcceptedIssuers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
            throws java.security.cert.CertificateException {
          delegate.checkClientTrusted(chain, authType, engine);
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws java.security.cert.CertificateException {
          delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType,
                                       SSLEngine engine)
            throws java.security.cert.CertificateException {
          delegate.checkServerTrusted(chain, authType, engine);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws java.security.cert.CertificateException {
          delegate.checkServerTrusted(chain, authType);
        }
      };
    }
  }

  /**
   * Same checks as ExtendedTrustManagers, but for the plain X509TrustManager interface; the
   * factories in this class never create one.
   */
  private static final class TrustManagers {

    private static X509TrustManager getDefaultTrustManager() throws GeneralSecurityException {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm
          ());
      factory.init((KeyStore) null);
      TrustManager[] trustManagers = factory.getTrustManagers();
      for (TrustManager trustManager : trustManagers) {
        if (trustManager instanceof X509TrustManager) {
          return (X509TrustManager) trustManager;
        }
      }
      throw new GeneralSecurityException("X509TrustManager is not found in " + Arrays.toString
          (trustManagers));
    }

    static X509TrustManager createTrustManager(final boolean ocspEnabled, final int policy) throws
        GeneralSecurityException {

      final X509TrustManager delegate = getDefaultTrustManager();

      return new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws java.security.cert.CertificateException {
          delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws java.security.cert.CertificateException {
          delegate.checkServerTrusted(chain, authType);
          int result;
          try {
            result = OcspUtil.checkChainRevocation(chain, null,
                ocspEnabled);
          } catch (OcspException ex) {
            OcspLog.info(OcspLog.withThreadName(ex.getMessage()));
            if (policy != 2) {
              throw new java.security.cert.CertificateException("Failed to verify server certificate. (" + ex.getMessage
                  () + ")", ex);
            }
            result = OcspUtil.RESULT_GOOD;
          }
          if (result != OcspUtil.RESULT_GOOD) {
            throw new java.security.cert.CertificateException("Certificate is not valid.");
          }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return delegate.getAcceptedIssuers();
        }
      };
    }
  }

}
