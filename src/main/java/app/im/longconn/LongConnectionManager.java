/*
 * Fans out long-connection downlink messages to registered listeners: a single inner handler is
 * added to LuBanComm on start and removed on stop, and each entry of a message's ms array reaches
 * every listener as a type string and a body object. The listener list is separate from start and
 * stop, so listeners stay registered across a stop and a later start.
 */
package app.im.longconn;

import android.util.Log;

import com.wellara.luban.comm.api.LuBanComm;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LongConnectionManager {

    private ConnectionHandler msgListener = new ConnectionHandler();

    private boolean listening = false;

    /**
     * Copy-on-write, so a listener may be added or removed while dispatch is iterating, including
     * from inside onNewMsg; the running dispatch still reaches the listeners it started with.
     */
    private List<ImLongConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static LongConnectionManager getInstance() {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder {
        private static final LongConnectionManager INSTANCE = new LongConnectionManager();

        public static LongConnectionManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The listening flag makes start and stop idempotent: a second start does not add the handler
     * to LuBanComm again, which would deliver each message twice.
     */
    public void stop() {
        if (listening) {
            LuBanComm.getInstance().removeMsgListener(msgListener);
            listening = false;
        }
    }

    private LongConnectionManager() {
    }

    public void start() {
        if (!listening) {
            LuBanComm.getInstance().addMsgListener(msgListener);
            listening = true;
        }
    }

    public void removeListener(ImLongConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * The contains check keeps one instance from being notified twice per message.
     */
    public void addListener(ImLongConnectionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void dispatch(String tp, JSONObject bd) {
        Log.d("ImLongConnection", "IM 收到的下行消息： " + "tp：" + tp + "    bd: " + (bd != null ? bd.toString() : "null") + "   时间：" + System.currentTimeMillis());
        for (ImLongConnectionListener listener : listeners) {
            listener.onNewMsg(tp, bd);
        }
    }


    private class ConnectionHandler extends BusMessageHandler {

        @Override
        public void onBusMessage(JSONObject msg) {
            IKLog.i("NvwaImSdk", "ImLongConnectManager 收到的下行, 数据：" + msg.toString());
            JSONArray arr = msg.optJSONArray("ms");
            if (arr == null) {
                return;
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // optString returns an empty string for a missing tp, so such entries still reach
                // listeners with an empty type; bd is null when absent or not an object. For
                // {"ms":[{"tp":"a","bd":{}},{"tp":"b"}]}, listeners get ("a", {}) and then ("b",
                // null).
                String tp = obj.optString("tp");
                JSONObject bd = obj.optJSONObject("bd");

                if (tp != null) {
                    dispatch(tp, bd);
                }
            }
        }
    }
}
