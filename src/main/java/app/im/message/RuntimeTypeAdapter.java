/*
 * Gson-based polymorphic deserialization: a Builder collects a map from type names to subclasses,
 * then build() creates a Gson whose TypeDeserializer reads each object's type field and delegates
 * to the matching subclass. If the type name is unknown, it falls back to a default subtype,
 * optionally parsing fixed defaultData instead of the input. An optional FallbackDeserializer,
 * registered for targetType, records the type name it reads on the shared adapter. It decodes
 * through a separately cached Gson, and when a later object lacks a type field, TypeDeserializer
 * reuses that recorded name. The adapter and its builder reference each other and share the
 * subtype map.
 */
package app.im.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import app.im.util.GsonHolder;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 多态对象中json的转换
 */
public class RuntimeTypeAdapter<T> {

    /**
     * Shared by the adapter and its builder. registerSubtype and registerSubtypeWithData write it,
     * and both deserializers read it.
     */
    public HashMap<String, Class<? extends T>> subtypes = new HashMap<>();
    public Class<T> targetClass;
    public Type targetType;
    /**
     * Last type name recorded by FallbackDeserializer or setTypeName. TypeDeserializer falls back
     * to it when passthrough is set or the type field is absent.
     */
    public String typeName;
    public String typeFieldName;
    public Gson gson;
    /**
     * Lazily built Gson that registers only TypeDeserializer for targetClass. FallbackDeserializer
     * decodes through it, so it never re-enters itself for targetType.
     */
    public Gson cachedGson;
    public Builder<T> builder;
    /**
     * When true, TypeDeserializer ignores the object's own type field and always uses typeName.
     */
    public boolean passthrough;
    public RuntimeTypeAdapter() {
    }

    /**
     * Built once on first use. Later subtype registrations still take effect because the
     * deserializer reads the shared map at call time.
     */
    public Gson buildGson() {
        if (cachedGson == null) {
            cachedGson = NwGson.newBuilder()
                    .registerTypeAdapter(targetClass, getBuilder().getDeserializer())
                    .create();
        }
        return cachedGson;
    }

    public final Builder<T> getBuilder() {
        return builder;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public static class Builder<T> {
        public RuntimeTypeAdapter<T> adapter;
        public TypeDeserializer deserializer;
        /**
         * Key used for the fallback subtype until registerSubtypeWithData replaces it.
         */
        public String defaultTypeName = "default_type";
        public JSONObject defaultData;

        public Builder() {
            adapter = new RuntimeTypeAdapter<>();
            adapter.builder = this;
        }

        public Builder<T> setTypeFieldName(String typeFieldName) {
            adapter.typeFieldName = typeFieldName;
            return Builder.this;
        }

        public final TypeDeserializer getDeserializer() {
            return deserializer;
        }

        public final boolean hasSubtype(String typeName) {
            return adapter.subtypes.containsKey(typeName);
        }

        public final boolean hasDefaultType() {
            return adapter.subtypes.containsKey(defaultTypeName);
        }

        public Builder<T> registerSubtype(String typeName, Class<? extends T> type) {
            adapter.subtypes.put(typeName, type);
            return Builder.this;
        }

        /**
         * Also makes this type the default: an unknown type name then resolves to this class. If
         * data is non-null, that data is decoded instead of the incoming JSON.
         */
        public Builder<T> registerSubtypeWithData(String typeName, Class<? extends T> type, JSONObject data) {
            defaultTypeName = typeName;
            defaultData = data;
            adapter.subtypes.put(typeName, type);
            return Builder.this;
        }

        public Builder<T> setTargetClass(Class<T> clz) {
            adapter.targetClass = clz;
            return Builder.this;
        }

        public Builder<T> setTargetType(Type type) {
            adapter.targetType = type;
            return Builder.this;
        }

        public final String readTypeName(JsonElement jsonElement) {
            // A JSON null type value becomes an empty string, so it matches only a subtype
            // registered under "".
            if (jsonElement.isJsonNull()) {
                return "";
            } else {
                return jsonElement.getAsString();
            }
        }

        /**
         * Must be called before fromJson, which uses the gson set here. The deserializer is
         * created before the targetClass check, so a missing targetClass fails with
         * IllegalStateException after that.
         */
        public RuntimeTypeAdapter<T> build() {
            deserializer = new TypeDeserializer(adapter);
            GsonBuilder gsonBuilder = NwGson.newBuilder();
            if (adapter.targetClass == null) {
                throw  new IllegalStateException("targetClass can not be Null: ");
            }
            // 这里 build()的时候，就将内置 type也集合进 gson 的自动填充里面了。
            gsonBuilder.registerTypeAdapter(adapter.targetClass, deserializer);
            if (adapter.targetType != null) {
                gsonBuilder.registerTypeAdapter(adapter.targetType, new FallbackDeserializer(adapter));
            }
            adapter.gson = gsonBuilder.create();
            return adapter;
        }

        public void onDeserialized(T msg, String typeName) {

        }

        public void onDefaultDeserialized(Object msg, String typeName) {

        }

        public class FallbackDeserializer implements JsonDeserializer<Object> {
            public final RuntimeTypeAdapter adapter;

            public FallbackDeserializer(RuntimeTypeAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public Object deserialize(JsonElement jsonElement,
                                                Type type,
                                                JsonDeserializationContext deserializationContext) throws JsonParseException {
                Gson gson = adapter.buildGson();

                // Expects a JSON object; any other element fails this cast. When the type field is
                // absent, typeName stays null and only the default subtype can match.
                JsonObject jsonObject = (JsonObject) jsonElement;

                String typeName = null;

                if (jsonObject.has(adapter.typeFieldName)) {
                    typeName = readTypeName(jsonObject.get(adapter.typeFieldName));
                    // Stored on the adapter so that TypeDeserializer can use this name for nested
                    // objects that carry no type field.
                    adapter.setTypeName(typeName);
                }

                if (hasSubtype(typeName) || hasDefaultType()) {
                    Object msg = gson.fromJson(jsonElement, adapter.targetType);
                    Builder.this.onDefaultDeserialized(msg, typeName);
                    return msg;
                } else {
                    return null;
                }
            }
        }

        /**
         * Type resolution order: the adapter's typeName when passthrough is set, else the object's
         * type field, else the adapter's typeName. An unknown name uses the default subtype if one
         * is registered, otherwise null is returned.
         */
        public class TypeDeserializer implements JsonDeserializer<T> {

            public final RuntimeTypeAdapter<T> adapter;

            public TypeDeserializer(RuntimeTypeAdapter<T> adapter) {
                this.adapter = adapter;
            }

            @Override
            public T deserialize(JsonElement jsonElement,
                                 Type type,
                                 JsonDeserializationContext deserializationContext) throws JsonParseException {

                Gson gson = adapter.gson;

                JsonObject jsonObject = (JsonObject) jsonElement;

                // Extract the typeName
                JsonElement labelJsonElement = jsonObject.get(adapter.typeFieldName);

                String typeName;

                if (adapter.passthrough) {
                    typeName = adapter.getTypeName();
                } else if (labelJsonElement != null) {
                    typeName = readTypeName(labelJsonElement);
                } else {
                    typeName = adapter.getTypeName();
                }

                if (hasSubtype(typeName)) {
                    Class<? extends T> subtype = adapter.subtypes.get(typeName);
                    // When the requested type is the subtype itself, use a plain Gson to avoid
                    // recursing into this deserializer.
                    if (type.equals(subtype)) {
                        gson = GsonHolder.getGson();
                    }
                    T msg = gson.fromJson(jsonElement, subtype);
                    Builder.this.onDeserialized(msg, typeName);
                    return msg;
                } else  if (hasDefaultType()) {
                    Class<? extends T> subtype = adapter.subtypes.get(defaultTypeName);
                    // When the requested type is the subtype itself, use a plain Gson to avoid
                    // recursing into this deserializer.
                    if (type.equals(subtype)) {
                        gson = GsonHolder.getGson();
                    }
                    T msg = null;
                    if (defaultData == null) {
                        msg = gson.fromJson(jsonElement, subtype);
                    } else {
                        // The incoming JSON is ignored here and fixed defaultData is decoded
                        // instead. onDeserialized still receives the original, unmatched typeName.
                        msg = gson.fromJson(defaultData.toString(), subtype);
                    }
                    Builder.this.onDeserialized(msg, typeName);
                    return msg;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Uses the gson created in Builder.build, so this must not be called before build.
     */
    public <V> V fromJson(String json, Class<V> cls) {
        return gson.fromJson(json, cls);
    }
}
