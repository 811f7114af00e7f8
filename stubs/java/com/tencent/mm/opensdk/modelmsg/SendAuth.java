package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

/**
 * Plain stand-in for the WeChat OpenSDK's auth request and response (see WXAPIFactory).
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req {
        public String scope;
        public String state;
    }

    /** The auth response as it travels in the callback activity's extras. */
    public static class Resp {
        public int errCode;
        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            errCode = bundle.getInt("_wxapi_baseresp_errcode");
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("_wxapi_command_type", 1);
            bundle.putInt("_wxapi_baseresp_errcode", errCode);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
            return bundle;
        }
    }
}
