// Stand-in for the room SDK's document translation (transcoding) progress model.
package com.baijiayun.livecore.models;

public class LPDocTranslateProgressModel {
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_TRANSLATING = 1;
    public static final int STATUS_DONE = 2;

    /**
     * The document id the upload got (set from the start of translation).
     */
    public String docId;
    /**
     * File name of the upload.
     */
    public String name;
    /**
     * 0..100.
     */
    public int progress;
    public int status;
    /**
     * Why translation failed; null otherwise.
     */
    public String message;

    public LPDocTranslateProgressModel(String docId, String name, int progress, int status, String message) {
        this.docId = docId;
        this.name = name;
        this.progress = progress;
        this.status = status;
        this.message = message;
    }
}
