package start;

import android.app.Application;

import com.wellara.luban.comm.api.LuBanComm;

import app.common.push.PushManager;
import connection.client.config.HostManager;
import app.luban.config.SdkInitializer;
import app.luban.refresh.RefreshExecutor;
import app.push.flutter.InkePushManager;
import obmemex.ObmeMexFacade;
import push.PushFacade;

/**
 * BaseApp's part of the start for the long connection and push, for tests until BaseApp joins.
 * Each test is a new process to the app, so what an earlier test started is stopped and forgotten
 * first.
 */
public final class PushStart {

    private PushStart() {
    }

    /** Stops the long connection and its config polling, as the end of the process would. */
    public static void stop() {
        LuBanComm comm = LuBanComm.getInstance();
        // A null application means no earlier start, so there is nothing to stop.
        if (comm.application != null) {
            // stop runs while application is still set; it is cleared only afterwards.
            comm.stop(null);
            comm.application = null;
            // and so do the push observers an earlier start registered
            comm.mConnPushManager.mPushObserver.observable.deleteObservers();
            // the connection's hosts stay in a static store, which the next test's new process lacks
            HostManager.hostStore.cachedHosts = null;
            // commit, not apply, so the prefs are empty before the next test reads them.
            HostManager.hostStore.prefs.edit().clear().commit();
        }
        RefreshExecutor refresh = RefreshExecutor.getInstance();
        if (refresh.handler != null) {
            // Removing the posted refreshes is what ends the config polling.
            refresh.handler.removeCallbacksAndMessages(null);
            refresh.handler = null;
        }
    }

    /** Stops and forgets the SDKs, push and the long connection of an earlier start. */
    public static void forget(Application app) {
        AppStart.server(app);
        AppStart.resetServiceInfo();
        stop();
        PushFacade.getInstance().listeners.clear();
        InkePushManager.getInstance().setEnabled(false);
        InkePushManager.getInstance().getPendingMessages().clear();
        SdkInitializer.getInstance().appContext = null;
    }

    /** What BaseApp.onCreate does after its Flutter engine: the SDKs, then push, then push logs in QA. */
    public static void start(Application app) {
        forget(app);
        // The SDKs first, then push, in BaseApp.onCreate's order.
        SdkInitializer.getInstance().initBeforeAppCreated(app, ObmeMexFacade.getServiceUrl());
        PushManager.getInstance().init();
        PushFacade.getInstance().setLogEnabled(true);
    }
}
