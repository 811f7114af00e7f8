/*
 * Before the app is created, registers a provider that builds the pickle service implementation
 * and gives the application to the shared app context.
 */
package com.obronix.common.pickle;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.ikbasecomponent.IKBaseComponent;
import com.obronix.common.pickle.api.PickleService;

import lib.framework.core.service.ServiceProviders;
import nvwa.context.AppContext;
import app.context.pickle.PickleServiceImpl;

public class PickleComponent extends IKBaseComponent {
    @Override
    public short getPriority() {
        // Ordering value for this component among framework components; the user component returns
        // 1700.
        return 1900;
    }

    @Override
    public void beforeAppCreate(Application application) {
        IKFramework.getInstance().registerService(PickleService.class, ServiceProviders.of(() -> new PickleServiceImpl()));
        AppContext.setContext(application);
    }
}
