/*
 * Acts as a title-less trampoline activity for notification taps. An empty "data" extra closes it
 * immediately. Otherwise a posted runnable passes the data to NotificationHandler with code 6 and
 * then finishes.
 */
package com.wellara.luban.comm.push.platform.inke;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import push.notification.NotificationHandler;

public class InkePushDispatcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)){
            finish();
            return;
        }

        // Posting defers the dispatch until after onCreate has returned on the main thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Here dispatch happens before finish, the reverse of the order in the Huawei, Mi
                // and Oppo dispatchers.
                NotificationHandler.dispatch(InkePushDispatcher.this, 6, data);
                finish();
            }
        });
    }
}
