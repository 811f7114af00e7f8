package com.heytap.msp.push.callback;

/**
 * Stand-in for the OPPO push SDK's result callback, with the members the app implements.
 */
public interface ICallBackResultService {
    void onRegister(int responseCode, String registerId);

    void onUnRegister(int responseCode);
}
