// Stand-in for RongCloud's user info cache (io.rong.imkit.userInfoCache.RongUserInfoManager), filled by RongIM.refreshUserInfoCache.
package io.rong.imkit.userInfoCache;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** null when the id was never cached. */
    public UserInfo getUserInfo(String userId) {
        return cache.get(userId);
    }

    public void setUserInfo(UserInfo userInfo) {
        cache.put(userInfo.getUserId(), userInfo);
    }
}
