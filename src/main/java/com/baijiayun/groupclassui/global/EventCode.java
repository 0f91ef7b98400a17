package com.baijiayun.groupclassui.global;

/**
 * Keys for one-shot events. Each maps to a PublishSubject, so subscribers miss anything sent
 * before they subscribed.
 */
public enum EventCode {
    /**
     * 视频 attach 事件
     */
    AttachVideo,
    AttachAudio,
    DismissEvaDialog,
}
