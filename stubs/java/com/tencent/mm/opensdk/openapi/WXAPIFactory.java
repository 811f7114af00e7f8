package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Plain stand-in for the WeChat OpenSDK (sign-in is not rebuilt). Its API answers as an installed
 * WeChat would, with this device's WeChat user signed in: asked for auth, it starts the app's
 * callback activity ({package}.wxapi.WXEntryActivity) with the response's extras, whose code is
 * "{openid}.{nonce}" (openid derived from the device's ANDROID_ID, so it is stable on one device).
 * The app server's stand-in takes the openid from such a code.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                // Always true; the SDK checks for an installed WeChat.
                return true;
            }

            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                String openid = "o" + UUID.nameUUIDFromBytes(("wechat:" + androidId).getBytes()).toString().replace("-", "");
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = openid + "." + Long.toHexString(new SecureRandom().nextLong());
                resp.state = req.state;
                Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity"));
                intent.putExtras(resp.toBundle());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
                return true;
            }

            @Override
            public void detach() {
            }
        };
    }
}
