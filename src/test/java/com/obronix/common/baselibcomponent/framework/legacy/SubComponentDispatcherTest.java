/*
 * Checks that SubComponentDispatcher.dispatchInitEvent sets up the shared network stack and is
 * safe to call more than once. After one dispatch the NvwaNetworkService is registered with
 * IKFramework, AppContext holds a context, and the NetworkConfig client carries a
 * SecureSignInterceptor. A second dispatch must leave the same service instance registered.
 */
package com.obronix.common.baselibcomponent.framework.legacy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obronix.common.network.api.NvwaNetworkService;
import com.wellara.core.framework.IKFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.network.request.NetworkConfig;
import nvwa.context.AppContext;
import secure.SecureSignInterceptor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubComponentDispatcherTest {

    @Test
    public void theStartRegistersTheNetworkServiceAndSignedClientOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SubComponentDispatcher.dispatchInitEvent(app);
        NvwaNetworkService service = IKFramework.getInstance().getService(NvwaNetworkService.class);
        assertNotNull(service);
        assertNotNull(AppContext.getContext());
        // The signing interceptor has to be on the shared client itself, found by type among its
        // interceptors.
        assertTrue(NetworkConfig.getClient().interceptors().stream().anyMatch(i -> i instanceof SecureSignInterceptor));

        // every SDK that starts the components may dispatch again: nothing starts twice
        SubComponentDispatcher.dispatchInitEvent(app);
        // assertSame, not equality: a second dispatch must not build and register a new service.
        assertSame(service, IKFramework.getInstance().getService(NvwaNetworkService.class));
    }
}
