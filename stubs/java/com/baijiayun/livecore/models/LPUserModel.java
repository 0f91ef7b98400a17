// Stand-in for the room SDK's user model.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPUserModel {
    private final String name;
    private final String avatar;
    private final LPConstants.LPUserType type;

    public LPUserModel(String name, String avatar, LPConstants.LPUserType type) {
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public LPConstants.LPUserType getType() {
        return type;
    }
}
