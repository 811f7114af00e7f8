/*
 * Returns the application's manifest meta-data Bundle, which EnvConfig.load reads. Each failure,
 * whether a missing PackageManager, a lookup error or an absent Bundle, becomes a
 * RuntimeException, so callers get a non-null Bundle or no result at all.
 */
package obmemex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * desc :  metaData读取工具
 */
public class MetaDataReader {

    public static Bundle readMetaData(Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null)
            throw new RuntimeException("无法获取packageManager, 无法获取metaData, 无法加载环境配置");


        ApplicationInfo applicationInfo;
        try {
            // Catching Throwable wraps NameNotFoundException and any other failure, with the
            // original kept as the cause.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable throwable) {
            throw new RuntimeException("无法获取applicationInfo, 无法获取metaData, 无法加载环境配置", throwable);
        }


        if (applicationInfo == null)
            throw new RuntimeException("无法获取metaData, 无法加载环境配置");

        Bundle metaData = applicationInfo.metaData;

        if (metaData == null)
            throw new RuntimeException("impossible: metaData=null");

        return metaData;
    }

}
