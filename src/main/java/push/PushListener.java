package push;

import android.content.Context;

import org.json.JSONObject;

/**
 * @desc 推送消息接收类
 */
public interface PushListener {

    /**
     * 收到通知消息，使用者可以对消息进行处理
     *
     * @return true,表示需要把消息中的 link 交给 onLinkClick 处理跳转
     * false,表示不处理 link
     */
    boolean handleNotification(Context context,int channelType,JSONObject message);

    /**
     * 收到透传消息
     */
    void onPassThrough(Context context,int channelType,JSONObject message);

    /**
     * 消息点击需要调用跳转用户处理跳转
     */
    void onLinkClick(Context context,int channelType,String url);
}
