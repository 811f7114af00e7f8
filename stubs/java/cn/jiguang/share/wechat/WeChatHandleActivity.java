package cn.jiguang.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Plain stand-in for the share SDK's WeChat callback activity (an outside SDK, not rebuilt): WeChat
 * starts it with its response in the extras; it has no share SDK to hand them to, so it closes.
 */
public class WeChatHandleActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
