package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * 游客登录: gets the logged-in user's model.
 */
public interface VisitorLoginListener<T> extends FetchUserModelListener<T> {
}
