package net.melvirex;

import java.util.Observable;

import org.json.JSONObject;

/**
 * PushObserverCallback 的 update 实现：把通知参数作为 JSONObject 交给 onPush
 */
public final class PushUpdateHelper {


    /**
     * Casts arg to JSONObject. A different argument type throws ClassCastException.
     */
    public static void update(PushObserverCallback callback, Observable o, Object arg) {
        callback.onPush((JSONObject) arg);
    }

}
