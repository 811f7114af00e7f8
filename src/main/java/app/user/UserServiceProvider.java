package app.user;

import lib.core.framework.service.ServiceProvider;

import com.obronix.common.user.UserComponent;
import com.obronix.common.user.api.UserService;

/**
 * Hands out the wrapped UserService, passing it to UserComponent.wrapService on every call.
 */
public final class UserServiceProvider implements ServiceProvider<UserService> {
	private final UserService service;
	
	public UserServiceProvider(UserService userservice) {
		service = userservice;
	}
	
	@Override
	public final UserService provide() {
		UserComponent.wrapService(service);
		return service;
	}
}
