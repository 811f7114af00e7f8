package com.obronix.common.nvwa_user.core;

/**
 * Lifecycle points of a user session, in the order a login and logout pass through them; unknown
 * is the value when no other applies.
 */
public enum UserStatusEvent {
    /** 未知 */
    unknown,
    /** 拉起登录前 */
    beforeLogin,
    /** 登录后 */
    afterLogin,
    /** 调用登出前 */
    beforeLogout,
    /** 完成登出 */
    afterLogout,
    /** 会话失效 */
    sessionExpired,
}
