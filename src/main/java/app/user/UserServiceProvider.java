package app.user;

import base.service.ServiceProvider;

import com.obronix.common.user.UserComponent;
import com.obronix.common.user.api.UserService;

/**
 * Hands out the wrapped UserService, passing it to UserComponent.a on every get call.
 */
public final class UserServiceProvider implements ServiceProvider {
	private final UserService service;
	
	public UserServiceProvider(UserService userservice) {
		service = userservice;
	}
	
	@Override
	public final Object get() {
		UserService userservice = service;
		UserComponent.a(userservice);
		return userservice;
	}
}
