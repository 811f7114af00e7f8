package com.obronix.common.user.api.login;

import com.obronix.common.user.api.FetchUserModelListener;

/**
 * 微信登录: gets the logged-in user's model.
 */
public interface WechatLoginListener<T> extends FetchUserModelListener<T> {
}
