package com.obronix.common.user.api.login;

import app.user.UserBindCallback;

/**
 * 手机换绑
 */

public interface NewPhoneRebindListener extends UserBindCallback {

}
