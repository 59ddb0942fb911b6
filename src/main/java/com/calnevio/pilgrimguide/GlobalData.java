/*
 * GlobalData is the app's Application object and holds state for the whole process. It keeps one
 * Volley request queue, created on first use, and an image loader built on that queue with a small
 * bitmap cache. It also holds a profile, a contact list and a load flag for other screens to
 * share. onCreate stores the instance, so getInstance returns null until the system has created
 * the application. Requests go in through addToRequestQueue with a tag, so a screen can cancel all
 * of its requests by that tag when it pauses.
 */
package com.calnevio.pilgrimguide;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calnevio.pilgrimguide.models.Contact;
import com.calnevio.pilgrimguide.models.Profile;

import java.util.ArrayList;
import java.util.List;

public class GlobalData extends Application {

    public static final String TAG = GlobalData.class.getSimpleName();

    /**
     * Set in onCreate and read by getInstance from anywhere in the app.
     */
    private static GlobalData mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Profile profile;
    private ArrayList<Contact> myData = new ArrayList<>();
    private boolean load;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized GlobalData getInstance() {
        return mInstance;
    }

    /**
     * With the system property pilgrimguide.server set (e.g. "http://127.0.0.1:8092"), its scheme,
     * host and port replace those of url; path and query stay. Unset, url is returned as it is.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("pilgrimguide.server");
        if (TextUtils.isEmpty(server) || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        // A url with no "://" is searched from index 0, so its whole start counts as the host.
        hostStart = hostStart < 0 ? 0 : hostStart + 3;
        // If no '/', '?' or '#' follows the host, pathStart stays at the end and only the server
        // is returned.
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        return server + url.substring(pathStart);
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The HurlStack's rewriter sends every Volley request through rewriteUrl, so the
            // system property redirects all traffic on this queue.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return GlobalData.rewriteUrl(originalUrl);
                }
            }));
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // LruCache's default sizeOf counts entries, so at most 20 bitmaps are kept, keyed
                // by URL, and the least recently used one is dropped first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests are cancelled with
        // cancelPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /** Cancelled requests deliver neither response nor error. */
    public void cancelPendingRequests(Object tag) {
        // If nothing was ever queued, the queue does not exist yet and is not created just to
        // cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ArrayList<Contact> getMyData() {
        return myData;
    }

    public void setMyData(List<Contact> myData) {
        // A copy is stored, so later changes to the caller's list do not reach it, while getMyData
        // hands out the stored list itself.
        this.myData = new ArrayList<>(myData);
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
