/*
 * Holds one lazily built, shared Gson configured with the project's Boolean and Map deserializers
 * and with HTML escaping off; newBuilder lets callers extend that same configuration.
 */
package com.obronix.common.baselibcomponent.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.json.BooleanDeserializer;

import java.util.HashMap;
import java.util.Map;

public class NwGson {

    public static volatile Gson gson;

    /**
     * Double-checked locking on the volatile field builds the instance once, even when the first
     * calls run concurrently.
     */
    public static Gson get() {
        if (gson == null) {
            synchronized (NwGson.class) {
                if (gson == null) {
                    initGson();
                }
            }
        }
        return gson;
    }

    /**
     * Replaces the shared instance unconditionally when called directly.
     */
    public static void initGson() {
        gson = newBuilder().create();
    }

    public static GsonBuilder newBuilder() {
        BooleanDeserializer booleanDeserializer = new BooleanDeserializer();
        MapDeserializer mapDeserializer = new MapDeserializer();
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanDeserializer)
                .registerTypeAdapter(boolean.class, booleanDeserializer)
                .registerTypeAdapter(HashMap.class, mapDeserializer)
                .registerTypeAdapter(Map.class, mapDeserializer)
                .disableHtmlEscaping()
                ;
    }
}
