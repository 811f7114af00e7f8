package com.quavatro.ingkee.tracker.check;

import app.util.Md5Util;

/**
 * The check value of an event, so the receiver can tell its time, user and session apart from
 * altered ones: the md5 hex of "time:uid:session".
 */
public final class ChkSigner {

    private ChkSigner() {
    }

    public static String sign(long time, String uid, String session) {
        // Example: time 100, uid "7" and session "s" hash "100:7:s". A null uid is hashed as the
        // text "null".
        return Md5Util.md5OfString(time + ":" + uid + ":" + session);
    }
}
