/*
 * Sends GET, POST, PUT and DELETE requests through one static AsyncHttpClient, so every request
 * shares its settings and cookie store. Each method first enables circular redirects on the
 * underlying HTTP client and then hands the call to the library, which delivers the result
 * asynchronously to the given handler. setCookies attaches a persistent cookie store to the shared
 * client, and clearCookies empties it, so later requests depend on which of the two ran last.
 */
package com.ixnobex.developer.idcard.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

/**
 * Static helper around a shared AsyncHttpClient
 */
public class WebService {
    /**
     * One client for the whole process, so a cookie store or parameter set here affects every
     * later request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * making a request with parameters to the server
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Lets redirect chains that revisit a URL be followed instead of rejected. The flag stays
        // set on the shared client's parameters after the first call.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.get(url, params, responseHandler);

    }

    /**
     * making a request without parameters to the server
     *
     * @param url
     * @param responseHandler
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.get(url, responseHandler);
    }

    /**
     * POST Request to exchange the response.
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void post(String url, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.post(url, params, responseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.post(url, responseHandler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.put(url, params, responseHandler);
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        client.delete(url, responseHandler);
    }

    public static void setCookies(Context c) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        // PersistentCookieStore keeps cookies across app restarts, and installing it makes later
        // requests send and save them.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(c);
        client.setCookieStore(myCookieStore);
    }

    public static void clearCookies(Context c) {
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(c);
        // The stored cookies are cleared before the store is installed, so requests send none
        // until the server sets new ones.
        myCookieStore.clear();
        client.setCookieStore(myCookieStore);
    }
}
