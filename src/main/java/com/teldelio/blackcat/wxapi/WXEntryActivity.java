/*
 * Receives WeChat callbacks through the JiGuang share WeChatHandleActivity; both overrides only
 * delegate to the superclass, which does the handling.
 */
package com.teldelio.blackcat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.jiguang.share.wechat.WeChatHandleActivity;

public class WXEntryActivity extends WeChatHandleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
