// Stand-in for the QQ SDK's entry point (com.tencent.tauth.Tencent): no QQ app; sign-in and shares succeed at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The answer a QQ screen would return through onActivityResult. */
    private static Object pendingAnswer;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Answers the signed-in identity: openid, access_token, expires_in. */
    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            answer(new JSONObject().put("openid", "qq-openid").put("access_token", "qq-access-token")
                    .put("expires_in", "7776000"), listener);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(new JSONObject(), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(new JSONObject(), listener);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Hands the pending answer to listener.onComplete; false when none is pending. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (pendingAnswer == null) return false;
        Object answer = pendingAnswer;
        pendingAnswer = null;
        listener.onComplete(answer);
        return true;
    }

    /** No QQ screen opens, so the answer is handed over at once, as its result would be. */
    private static void answer(Object answer, IUiListener listener) {
        pendingAnswer = answer;
        onActivityResultData(0, Activity.RESULT_OK, null, listener);
    }
}
