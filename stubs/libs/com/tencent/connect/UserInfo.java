// Stand-in for the QQ SDK's profile request (com.tencent.connect.UserInfo): answers a fixed profile, whose
// picture the shop server stand-in serves on this machine.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /** Answers nickname and figureurl_qq_2. */
    public void getUserInfo(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("nickname", "QQ User")
                    .put("figureurl_qq_2", "http://127.0.0.1:3303/img/qq-avatar.png"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
