// Stand-in for the room SDK's uploaded image/document model (an image on the whiteboard).
package com.baijiayun.livecore.models;

public class LPUploadDocModel {
    public int width;
    public int height;
    public String url;
}
