/*
 * Service provider that on each provide call passes the injected Flutter IM service to
 * NewImComponent.wrapImFlutterService, then returns that same instance.
 */
package app.im.sdk;

import com.obronix.common.newimcomponent.NewImComponent;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;

import lib.core.framework.service.ServiceProvider;

public final class FlutterImProvider implements ServiceProvider {
    private final NvwaImFlutterService service;

    public FlutterImProvider(NvwaImFlutterService service) {
        this.service = service;
    }

    @Override
    public final Object provide() {
        NewImComponent.wrapImFlutterService(service);
        return service;
    }
}
