package com.tencent.tauth;

import android.app.Activity;

/**
 * Plain stand-in for the QQ open SDK's auth activity, whose presence tells the app the SDK is there.
 */
public class AuthActivity extends Activity {
}
