package start;

import android.app.Application;

import app.serviceinfo.ServiceInfoManager;
import app.serviceinfo.callback.Scheduler;
import obmemex.ObmeMexFacade;
import stubs.appserver.AppServer;

/**
 * BaseApp's part of the start, for tests: the environment from the manifest,
 * the app server its base URL names, the service-info table of a first start.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the app server and returns the environment's base URL. */
    public static String server(Application app) {
        // The server must be up before init, since the base URL returned names it.
        AppServer.start();
        ObmeMexFacade.init(app);
        return ObmeMexFacade.getServiceUrl();
    }

    /** Forgets the service-info manager's table, as before a first start. */
    public static void resetServiceInfo() {
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        if (manager.client != null) {
            // The old client is released before it is dropped, so its work does not carry into the
            // test.
            manager.client.release();
        }
        manager.client = null;
        manager.context = null;
        manager.configKey = null;
    }

    /** Starts the server and loads the service-info table, not yet refreshed; returns the base URL. */
    public static String serviceInfo(Application app) {
        String baseUrl = server(app);
        resetServiceInfo();
        ServiceInfoManager.getInstance().init(app, baseUrl, new Scheduler.GatedScheduler());
        return baseUrl;
    }
}
