package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * 三方登录: gets the logged-in user's model.
 */
public interface ThirdpartyLoginListener<T> extends FetchUserModelListener<T> {
}
