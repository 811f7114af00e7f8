/*
 * Network URL builder that adds the current session id under the "sid" key of the atom parameter
 * map.
 */
package com.obronix.common.user;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.network.api.NvwaURLBuilder;

import java.util.Map;

public class NvwaUserURLBuilder extends NvwaURLBuilder {

    public NvwaUserURLBuilder() {
        super();
        //网络库添加sid
        Map<String, String> map = getAtomParamsMap();
        // The session id is read once, here, so a builder made before login keeps that earlier
        // value.
        String sid = AtomManager.getInstance().getModel().getSessionId();
        map.put("sid", sid);
        setAtomParamsMap(map);
    }
}
