/*
 * Contract of the shared hub for UI parts: keyed Rx subjects for events, a keyed object store, and
 * the current live room.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public interface IRouter {
    <T> BehaviorSubject<T> getSubjectByKey(EventKey key);

    <T> PublishSubject<T> getPublishSubjectByKey(EventCode key);

    Object getObjectByKey(EventKey key);

    void setObjectByKey(EventKey key, Object o);

    LiveRoom getLiveRoom();

    void setLiveRoom(LiveRoom liveRoom);
}
