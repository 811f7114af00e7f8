package inke;

import push.PushFacade;

/**
 * Push start from the Dart side (inke_push_with_uploader "connect"): uploads this device's push
 * tokens to the app server, once the device id is known.
 */
public final class PushService {

    private PushService() {
    }

    public static void startPush() {
        // This registers by device only. No uid is bound here.
        PushFacade.getInstance().registerByDeviceId();
    }
}
