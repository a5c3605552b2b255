/*
 * Stand-in for okhttputils' PersistentCookieStore (not served by any registry): keeps the cookies
 * the servers set in SharedPreferences ("okhttputils_cookie"), one set of Set-Cookie strings per
 * host, so that they outlive the process. Expired cookies are dropped when read.
 */
package com.lzy.okhttputils.cookie.store;

import android.content.SharedPreferences;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies as one string set per host in SharedPreferences. A save keeps the stored cookies
 * that no new cookie replaces by equal name, domain and path, and adds the new ones only while
 * unexpired.
 */
public class PersistentCookieStore implements CookieJar {

    private static final String PREFS = "okhttputils_cookie";

    private final SharedPreferences mPrefs;

    public PersistentCookieStore() {
        mPrefs = OkHttpUtils.getContext().getSharedPreferences(PREFS, 0);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = loadForRequest(url);
        Set<String> stored = new HashSet<>();
        for (Cookie old : kept) {
            boolean replaced = false;
            for (Cookie c : cookies) {
                replaced |= c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path());
            }
            if (!replaced) {
                stored.add(old.toString());
            }
        }
        for (Cookie c : cookies) {
            if (c.expiresAt() > System.currentTimeMillis()) {
                stored.add(c.toString());
            }
        }
        mPrefs.edit().putStringSet(url.host(), stored).apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String s : mPrefs.getStringSet(url.host(), new HashSet<>())) {
            Cookie c = Cookie.parse(url, s);
            if (c != null && c.expiresAt() > System.currentTimeMillis() && c.matches(url)) {
                cookies.add(c);
            }
        }
        return cookies;
    }
}
