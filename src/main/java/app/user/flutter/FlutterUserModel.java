/*
 * User model whose json field holds the user data as JSON text.
 */
package app.user.flutter;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

public final class FlutterUserModel extends NvwaUserModel<NvwaUserProfile> {
    public String json;

}
