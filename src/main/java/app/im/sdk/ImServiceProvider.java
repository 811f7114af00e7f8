/*
 * Service provider that hands the injected IM service to NewImComponent.wrapImService on every
 * provide call and returns the instance it was built with.
 */
package app.im.sdk;

import com.obronix.common.newimcomponent.NewImComponent;
import com.obronix.common.newimcomponent.api.NvwaImService;

import lib.core.framework.service.ServiceProvider;

public final class ImServiceProvider implements ServiceProvider {
    private final NvwaImService service;

    public ImServiceProvider(NvwaImService service) {
        this.service = service;
    }

    @Override
    public final Object provide() {
        NewImComponent.wrapImService(service);
        return service;
    }
}
