/*
 * Acts as a title-less trampoline activity opened by MiMessageReceiver on a notification click. It
 * reads the "data" extra and closes at once if that extra is empty. Otherwise a posted runnable
 * finishes the activity and dispatches the data to NotificationHandler with code 3.
 */
package com.wellara.luban.comm.push.platform.mi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import push.notification.NotificationHandler;

public class MiPushDispatcher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final String data = getIntent().getStringExtra("data");

        if (TextUtils.isEmpty(data)){
            finish();
            return;
        }

        // The Handler binds to the main looper here, so the runnable executes only after onCreate
        // returns.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                // finish only requests closing, so this remains usable as the dispatch context on
                // the next line.
                finish();
                NotificationHandler.dispatch(MiPushDispatcher.this, 3, data);
            }
        });
    }
}
