package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the IM entities: E is the app's own extra data, U the user data a subclass carries.
 */
public class NvwaBaseWithUserEntity<E, U> {
    /**
     * U is not used here. Subclasses add the user fields.
     */
    @SerializedName("extra")
    public E extra;
}
