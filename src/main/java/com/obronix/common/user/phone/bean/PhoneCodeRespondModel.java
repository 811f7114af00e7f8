package com.obronix.common.user.phone.bean;

/**
 * Reply of a verification-code request; request_id goes back with the code when it is checked.
 */
public class PhoneCodeRespondModel {
    /**
     * Null when the reply lacks it; the code check then has no id.
     */
    public String request_id;
}
