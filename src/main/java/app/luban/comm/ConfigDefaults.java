package app.luban.comm;

import com.wellara.luban.comm.api.LuBanCommConfig;

import app.push.loader.PushLoader;
import app.push.jpush.JPushLoader;
import app.push.loader.huawei.HuaWeiPushLoader;
import app.push.mipush.MiPushLoader;
import app.push.oppo.OppoPushLoader;
import app.push.vivo.VivoPushLoader;

import java.util.Arrays;
import java.util.List;

public final class ConfigDefaults {
    /**
     * Inke push is always enabled by default.
     */
    public static boolean $default$isOpenInkePush(LuBanCommConfig config) {
        return true;
    }

    /**
     * Default push loaders in this fixed order; the list is fixed-size, so add and remove throw.
     */
    public static List $default$createPushLoaders(LuBanCommConfig config) {
        return Arrays.asList(new PushLoader[]{
                new HuaWeiPushLoader(),
                new JPushLoader(),
                new MiPushLoader(),
                new OppoPushLoader(),
                new VivoPushLoader()
        });
    }
}
