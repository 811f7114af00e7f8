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

    @Override
    default void update(Observable o, Object arg) {
        PushUpdateHelper.update(this, o, arg);
    }
}
