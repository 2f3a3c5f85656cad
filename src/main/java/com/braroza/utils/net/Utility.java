/*
 * encodeParameters turns a map into a URL-encoded query string. getNewHttpClient builds a
 * DefaultHttpClient with the given timeouts and routes it through the JVM's http.proxyHost when
 * that property is set.
 */
package com.braroza.utils.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utility {

    /**
     * k=v&k2=v2，键和值按UTF-8做URL编码
     */
    public static String encodeParameters(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // '&' goes only between pairs, so an empty map gives "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Pairs come out in map iteration order. String.valueOf turns a null value into
                // "null", and URLEncoder turns a space into '+': {"a b": 1} gives "a+b=1".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported on every Java platform.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /**
     * 带超时的HttpClient；设置了http.proxyHost/http.proxyPort时经该代理访问
     */
    public static HttpClient getNewHttpClient(Context context, int soTimeout, int connectTimeout) {
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds. Note the argument order: socket timeout first, then
        // connect timeout.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        // Read on each call, so a proxy change applies to clients built afterwards.
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            // The port defaults to 80. A non-numeric value throws NumberFormatException.
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost, proxyPort));
        }
        return new DefaultHttpClient(params);
    }
}
