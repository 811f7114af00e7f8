package lib.sdk.atom.core.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quavatro.ingkee.atom.meta.AppIdMeta;

import java.util.Locale;

import obmemex.util.MetaDataReader;

/**
 * The atom fields the app's package and manifest settle: the signing token (ik_token), the app id
 * (ik_appid), the client version (the app id's cv prefix and the version name) and the locale.
 * Anything it can't read stays "".
 */
public class AtomConfig {
    public String token = "";
    public String ikAppId = "";
    public String clientVersion = "";
    public String countryCode = "";
    public String locale = "";

    public static AtomConfig load(Context context) {
        AtomConfig config = new AtomConfig();
        Bundle metaData = MetaDataReader.readMetaData(context);
        // A missing ik_token gives "", keeping the field non-null.
        config.token = metaData.getString("ik_token", "");
        AppIdMeta appIdMeta = AppIdMeta.obtainFrom(context);
        config.ikAppId = appIdMeta.appId;
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null version name leaves just the prefix. For example, prefix "A" and version
            // "1.2" give "A1.2".
            config.clientVersion = appIdMeta.cvPrefix + (versionName == null ? "" : versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package isn't found, the version part is dropped and the prefix
            // kept.
            config.clientVersion = appIdMeta.cvPrefix;
        }
        Locale locale = Locale.getDefault();
        // This gives e.g. "en_US". With no country it ends in "_", as in "en_".
        config.locale = locale.getLanguage() + "_" + locale.getCountry();
        return config;
    }
}
