package com.obronix.common.newimcomponent.api.listener;

import org.json.JSONObject;

/**
 * Receives each downstream item of the long connection: its type (tp) and body (bd).
 */
public interface ImLongConnectionListener {

    /**
     * tp is the item type, and body is the parsed bd object.
     */
    void onNewMsg(String tp, JSONObject body);
}
