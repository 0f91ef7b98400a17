// Stand-in for the room SDK's document translation (transcoding) progress model.
package com.baijiayun.livecore.models;

public class LPDocTranslateProgressModel {
    /**
     * 0..100.
     */
    public int progress;
    /**
     * Why translation failed; null otherwise.
     */
    public String message;

    public LPDocTranslateProgressModel(int progress, String message) {
        this.progress = progress;
        this.message = message;
    }
}
