/*
 * Deprecated component that, before app creation, registers a user service backed by one
 * UserServiceImpl wrapped in a UserServiceProvider and hands the application to UserContext. Its
 * event handler takes no action on any flag, and wrapService gives back its argument.
 */
package com.obronix.common.user;

import android.app.Application;

import com.wellara.core.framework.IKFramework;
import com.obronix.common.ikbasecomponent.IKBaseComponent;
import com.obronix.common.user.api.UserService;

import lib.framework.core.service.ServiceProviders;
import app.user.UserContext;
import app.user.UserServiceProvider;
import app.user.impl.UserServiceImpl;

@Deprecated
public class UserComponent extends IKBaseComponent {

    public static final String TAG = "UserComponent";

    public UserComponent() {
    }

    @Override
    public short getPriority() {
        return 1700;
    }

    @Override
    public void beforeAppCreate(Application application) {
        super.beforeAppCreate(application);
        UserServiceImpl service = new UserServiceImpl();
        // A single service instance is built and given to the provider, and registration happens
        // before UserContext receives the application.
        IKFramework.getInstance().registerService(UserService.class, ServiceProviders.of(new UserServiceProvider(service)));
        UserContext.setContext(application);
    }

    @Override
    public void onEvent(String eventFlag, Object... args) {
        switch (eventFlag) {
            case "afterLogout":
                // do nothing
                break;

            case "afterLogin":
                // do nothing
                break;

            default:
                break;
        }
    }

    /**
     * Identity pass-through: the same instance is returned with no wrapping.
     */
    public static UserService wrapService(UserService userService) {
        return userService;
    }
}
