// Stand-in for the room SDK's user model.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPUserModel {
    private final LPConstants.LPUserType type;

    public LPUserModel(LPConstants.LPUserType type) {
        this.type = type;
    }

    public LPConstants.LPUserType getType() {
        return type;
    }
}
