/*
 * Configures the OkGo singleton at app start: OkGo.init must run with the Application before
 * getInstance is used, then connect, read and write timeouts are set to 20000 ms, caching is
 * turned off, one retry is allowed, and request logging under the tag "OkGo" is enabled in debug
 * mode.
 */
package com.calnenex.snapecg.user.http.rest_api;

import android.app.Application;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class OkGoUtils {

    private static X509TrustManager safeTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
            try {
                for (X509Certificate cert : chain) {
                    cert.checkValidity();
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private static HostnameVerifier safeHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if ("yourhostname".equals(hostname)) { //As an example, one can decide to match the hostname only
                return true;
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Configuration errors are printed rather than thrown, so startup continues with whatever
     * settings were applied before the failure.
     */
    public static void init(Application application, boolean debug) {
        OkGo.init(application);
        try {
            OkGo.getInstance()
                    .setConnectTimeout(20000L)  // 连接超时时间
                    .setReadTimeOut(20000L)     // 读取超时时间
                    .setWriteTimeOut(20000L)    // 写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(-1L)          // 设置缓存时间
                    .setRetryCount(1);          // 设置连接失败重试次数
            // debug("OkGo") turns on OkGo's request logging under that tag.
            if (debug) {
                OkGo.getInstance().debug("OkGo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
