package net.melvirex;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 推送消息观察者
 */
public interface PushObserverCallback extends Observer {
    /**
     * Called with the push JSON when observers are notified.
     */
    void onPush(JSONObject pushMessage);

    /**
     * PushObserverCallback 的 update 实现：把通知参数作为 JSONObject 交给 onPush
     * <p>
     * Casts arg to JSONObject. A different argument type throws ClassCastException.
     */
    @Override
    default void update(Observable o, Object arg) {
        onPush((JSONObject) arg);
    }
}
