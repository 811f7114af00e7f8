/*
 * Unwraps downlink messages from the dispatch library before subclasses see them: onMessage is
 * final and calls onBusMessage once per usable JSON object. A bus_buf object is passed on, a
 * bus_buf array is passed on element by element, and a message with no bus_buf is passed whole;
 * anything else is logged and dropped.
 */
package app.im.longconn;

import com.quavatro.ingkee.logger.IKLog;

import net.ralvatia.dispatch.MessageListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 鲁班通信的下行消息
 */
public abstract class BusMessageHandler implements MessageListener {

    protected static final String TAG = "b";

    @Override
    public final void onMessage(JSONObject msg) {
        if (msg == null) {
            IKLog.i(TAG, TAG + "  msg下行数据为空");
            return;
        }
        IKLog.i(TAG, TAG + "  收到鲁班通信下行消息，msg: " + msg.toString());

        Object busBufObject = msg.opt("bus_buf");

        if (busBufObject instanceof JSONObject) {
            onBusMessage((JSONObject) busBufObject);
        } else if (busBufObject instanceof JSONArray) {
            JSONArray busBufArr = (JSONArray) busBufObject;
            for (int i = 0; i < busBufArr.length(); i++) {
                Object obj = busBufArr.opt(i);
                if (obj instanceof JSONObject) {
                    onBusMessage((JSONObject) obj);
                } else {
                    if (obj != null) {
                        IKLog.i(TAG, TAG + "  bus_buf 包含非JSONObject de数据，废弃，数据：" + obj.toString());
                    } else {
                        IKLog.i(TAG, TAG + "  bus_buf 包含非JSONObject de数据为空");
                    }
                }
            }
        } else {
            if(busBufObject != null) {
                IKLog.i(TAG, TAG + "  bus_buf 包含非JSONObject de数据，废弃，数据：" + busBufObject.toString());
            } else {
                // With no bus_buf, the outer message itself is treated as the payload, so
                // {"ms":[...]} goes straight to onBusMessage.
                onBusMessage(msg);
            }
        }
    }

    public abstract void onBusMessage(JSONObject msg);
}
