/*
 * Result of a session check: whether the session is valid, plus its sid.
 */
package com.obronix.common.user.api;

import com.quavatro.ingkee.base.utils.ProguardKeep;

public class SessionCheckRespondModel implements ProguardKeep {

    public boolean valid;
    public String sid = "";
}
