/*
 * Pushes the application context into the IKFramework singleton, then drives
 * NvwaSubComponentsManager through install, attachBaseContext, beforeAppCreate and afterAppCreate
 * in that order, all within one call.
 */
package com.obronix.common.baselibcomponent.framework.legacy;

import android.app.Application;
import android.content.Context;

import com.wellara.core.framework.IKFramework;
import com.wellara.core.framework.IKFrameworkException;
import com.obronix.common.baselibcomponent.framework.NvwaSubComponentsManager;

import java.lang.reflect.Method;

public class SubComponentDispatcher {

    /**
     * 分发App初始化相关事件
     */
    public static void dispatchInitEvent(Context context) {
        setIkFrameworkContext(context);

        NvwaSubComponentsManager.INSTANCE.install(context);
        NvwaSubComponentsManager.INSTANCE.attachBaseContext(context);
        // A context that is not itself the Application is replaced by its application context
        // before the create hooks run.
        Application application = context instanceof Application ?
                (Application) context : (Application) context.getApplicationContext();
        NvwaSubComponentsManager.INSTANCE.beforeAppCreate(application);
        NvwaSubComponentsManager.INSTANCE.afterAppCreate(application);
    }


    public static void setIkFrameworkContext(Context context) {
        // Returns early once the framework holds a context, so repeat calls keep the first one;
        // otherwise setContext is looked up with getDeclaredMethod, which finds only methods
        // declared on the runtime class itself, and any failure is rethrown as
        // IKFrameworkException carrying only the message.
        if (IKFramework.getInstance().getAppContext() != null) {
            return;
        }
        Class<? extends IKFramework> aClass = IKFramework.getInstance().getClass();

        try {
            Method setContext = aClass.getDeclaredMethod("setContext", Context.class);
            setContext.setAccessible(true);
            setContext.invoke(IKFramework.getInstance(), context);
        } catch (Exception e) {
            throw new IKFrameworkException(e.getMessage());
        }
    }

}
