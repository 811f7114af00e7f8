/*
 * Returns the Gson instance supplied by NwGson.get(); the class is marked deprecated.
 */
package app.im.util;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

@Deprecated
public class GsonHolder {
    public static Gson getGson() {
        return NwGson.get();
    }
}
