/*
 * Declares a VerificationCallback whose constructor takes a phone-login handler, user model,
 * response, user class, listener and tracking data. It stores none of them and adds no other
 * members.
 */
package app.login.risk;

import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.verificationlib.api.VerificationCallback;

public class RiskVerificationCallback implements VerificationCallback {

	public RiskVerificationCallback(PhoneLoginExec handler, NvwaUserModel userModel, RspNvwaDefault response,
			Class userClass, PhoneLoginListener listener, UserSdkLoginTrackData trackData) {
	}

}
