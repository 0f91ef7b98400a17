package com.baijiayun.groupclassui.expression;

/**
 * Plain data holder for one share action. Fields start as null or 0 until set.
 */
public class ShareResult {

    /**
     * 分享的标题
     */
    public String title;

    /**
     * 分享的内容
     */
    public String content;

    /**
     * 分享的图片 url
     */
    public String imgUrl;

    /**
     * 分享的链接 url
     */
    public String link;

    /**
     * 分享到那个平台
     */
    public int type;
}
