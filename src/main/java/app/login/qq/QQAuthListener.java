/*
 * Declares an IUiListener type with no members of its own, which QQLoginHandler extends.
 */
package app.login.qq;

import com.tencent.tauth.IUiListener;

public class QQAuthListener implements IUiListener {
}
