/*
 * Holds a service-info response (data, dm_error code and error message) and converts it to and
 * from JSON through one shared Gson held in a static supplier. That Gson registers a list adapter
 * for ArrayList<ServerModel>. The adapter fetches its element adapter back from the same supplier,
 * so element conversion follows the shared Gson's configuration. Static helpers read the md5 and
 * judge validity with null-tolerant checks. Conversion failures are logged and turned into an
 * empty string or null instead of being thrown.
 */
package com.quavatro.ingkee.serviceinfo.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.logger.IKLog;

import androidx.core.util.Supplier;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ServiceInfoModel implements Serializable{
    @SerializedName("data")
    public ServersModel data;

    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    public String toJson() {
        return JsonConverter.toJsonString(this);
    }

    public static ServiceInfoModel fromJson(String json) {
        return JsonConverter.fromJsonString(json);
    }

    /**
     * Returns an empty string when the model, its data or the md5 is null, so callers can compare
     * it without null checks.
     */
    public static String getMd5(ServiceInfoModel model) {
        String md5 = "";
        if (model != null && model.data != null && model.data.md5 != null) {
            md5 = model.data.md5;
        }
        return md5;
    }

    /**
     * Valid means non-null, dm_error exactly 0 and at least one server. For example, dm_error 0
     * with an empty server list is invalid.
     */
    public static boolean isValid(ServiceInfoModel serviceInfoModel) {
        return serviceInfoModel != null && serviceInfoModel.dm_error == 0 && serviceInfoModel.data
                != null && serviceInfoModel.data.servers != null && serviceInfoModel.data.servers
                .size
                () != 0;
    }
    @Override
    public String toString() {
        return "ServiceInfoModel{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", data=" + data +
                '}';
    }

    public static class JsonConverter {
        /**
         * The factory is wrapped in synchronizedSupplier and memoize, and every conversion below,
         * including each element read or write by the list adapter, obtains Gson through this
         * supplier.
         */
        public static final Supplier<Gson> gsonSupplier = Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier<Gson>() {
            @Override
            public Gson get() {
                Type listType = new TypeToken<ArrayList<ServerModel>>() {
                }.getType();
                TypeAdapter<List<ServerModel>> listAdapter = new ListTypeAdapter<ServerModel
                        >() {
                    @Override
                    public Class<ServerModel> getElementClass() {
                        return ServerModel.class;
                    }
                };

                Gson gson = new GsonBuilder().registerTypeAdapter(listType, listAdapter)
                        .create();
                return gson;
            }
        }));

        public static Supplier<Gson> getGsonSupplier() {
            return gsonSupplier;
        }

        /**
         * A null model gives an empty string. Any exception during serialisation is logged with
         * the model's toString and also yields an empty string, so callers cannot tell a failure
         * from null input.
         */
        public static String toJsonString(ServiceInfoModel model) {
            if (model == null) {
                return "";
            }
            String json = "";
            try {
                json = gsonSupplier.get().toJson(model);
            } catch (Exception e) {
                IKLog.e("ServiceInfo", "ServiceInfo model convert to json failed! Caused by " + e.getClass() + " -> " + e.getCause() + " \njson content is -> " + model.toString());
                e.printStackTrace();
            }
            return json;
        }

        public static ServiceInfoModel fromJsonString(String json) {
            // Null or empty input returns null without touching Gson. Only JsonSyntaxException is
            // caught, so other exceptions from Gson reach the caller.
            if (TextUtils.isEmpty(json)) return null;
            ServiceInfoModel model = null;
            try {
                model = gsonSupplier.get().fromJson(json, ServiceInfoModel.class);
            } catch (JsonSyntaxException e) {
                IKLog.e("ServiceInfo", "Parse json failed!  Caused by " + JsonSyntaxException.class + " -> " + e.getCause() + "\njson content is -> " + json);
                e.printStackTrace();
            }
            return model;
        }

        public static abstract class ListTypeAdapter<T> extends TypeAdapter<List<T>> {

            @Override
            public void write(JsonWriter out, List<T> value) throws IOException {
                // A null list writes nothing, not a JSON null token.
                if (value == null)
                    return;
                out.beginArray();
                for (T element : value) {
                    getElementAdapter().write(out, element);
                }
                out.endArray();
            }

            @Override
            public List<T> read(JsonReader in) throws IOException {
                // Reading expects a JSON array. Each element is decoded in order and appended, so
                // an array of two objects yields a two-item ArrayList, and [] yields an empty one.
                List<T> ts = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    T element = getElementAdapter().read(in);
                    ts.add(element);
                }

                in.endArray();
                return ts;
            }

            /**
             * Looks up the element adapter from the shared Gson on every call, keyed by
             * getElementClass.
             */
            public final TypeAdapter<T> getElementAdapter() {
                Gson gson = getGsonSupplier().get();
                return gson.getAdapter(getElementClass());
            }

            public abstract Class<T> getElementClass();
        }
    }
}
