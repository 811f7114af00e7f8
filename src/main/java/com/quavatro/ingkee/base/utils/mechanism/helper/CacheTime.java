/*
 * Defines named cache lifetimes, and decides if a cached file is stale by comparing its age, from
 * the last-modified time, against a chosen lifetime.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.util.Log;

import nvwa.context.AppContext;
import com.quavatro.ingkee.base.utils.app.debug.DebugUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public enum CacheTime {
    NONE_CACHE(0),
    DEFAULT_WIFI(TimeUnit.HOURS.toMillis(1)),

    /**
     * default mobile cache time
     */
    DEFAULT_MOBILE(TimeUnit.HOURS.toMillis(6)),

    /**
     * cache files which never expired
     */
    NO_EXPIRED_ALL(TimeUnit.DAYS.toMicros(365));

    public final long value;

    CacheTime(long value) {
        this.value = value;
    }

    public static boolean isExpired(File file, CacheTime time) {
        if (!file.exists() || !file.isFile()) {
            return true;
        }

        // Age in milliseconds; a last-modified time in the future makes this negative, so the file
        // counts as fresh.
        long expiredTime = System.currentTimeMillis() - file.lastModified();
        if (DebugUtils.isDebug(AppContext.getContext())) {
            Log.d("expiredTime: %s", String.valueOf(expiredTime));
            Log.d("cacheTimeOut: %s", String.valueOf(time.value));
        }
        // Strict comparison: with DEFAULT_WIFI (3,600,000), a file two hours old (7,200,000) is
        // expired, but one exactly an hour old is not.
        return expiredTime > time.value;
    }
}
