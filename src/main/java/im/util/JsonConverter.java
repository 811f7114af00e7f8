package im.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Json converter
 */
public class JsonConverter {

    /**
     * Built lazily on the first getInstance call, so all callers share one instance and one Gson.
     */
    public static Singleton<JsonConverter> instanceHolder = new Singleton<JsonConverter>() {
        @Override
        public JsonConverter create() {
            return new JsonConverter();
        }
    };

    public Gson gson = null;

    public JsonConverter() {
        this.gson = NwGson.get();
    }

    public static JsonConverter getInstance() {
        return instanceHolder.get();
    }

    /**
     * The TypeToken keeps generic parameters, such as List<String>, that a plain Class argument
     * would lose.
     */
    public <T> T fromJson(String json, TypeToken<T> typeToken) {
        return this.gson.fromJson(json, typeToken.getType());
    }

    /**
     * Convert an object to a map through its json form
     *
     * @param object The input object
     * @param callback Receives the resulting map
     */
    public void convertToMap(Object object, Action1<Map> callback) {
        // The object is serialised to JSON and parsed back into a HashMap. The map therefore holds
        // only what Gson writes for that object.
        Observable.just(object).map(new Func1<Object, Map>() {
            @Override
            public HashMap call(Object o) {
                String json = gson.toJson(o);
                return gson.fromJson(json, HashMap.class);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures are logged with the NvwaImPlugin tag, with the throwable's stack trace.
                IKLog.e("NvwaImPlugin", throwable);
            }
        });
    }
}
