/*
 * Implements the hub with three hash maps and the current live room; subjects are created lazily,
 * one per key. release tears everything down and quits the room. clear keeps the room and the
 * reminder channels and drops everything else.
 */
package com.baijiayun.groupclassui.global;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.utils.LPLogger;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RouterImpl implements IRouter {

    private HashMap<EventKey, Subject<?>> routerMap;
    private HashMap<EventCode, Subject<?>> publishMap;

    private HashMap<EventKey, Object> routerStore;
    private LiveRoom liveRoom;

    /**
     * Package-private, so only code in this package can create a router.
     */
    RouterImpl(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
        routerMap = new HashMap<>();
        publishMap = new HashMap<>();
        routerStore = new HashMap<>();
    }

    @Override
    public <T> BehaviorSubject<T> getSubjectByKey(EventKey key) {
        // The cast is unchecked. Callers that use one key with two element types share one subject
        // and fail only when a value is read as the wrong type.
        BehaviorSubject<T> subject = (BehaviorSubject<T>)
                routerMap.get(key);
        // The first request for a key creates its subject, so publishers and subscribers get the
        // same instance whichever of them asks first.
        if (subject == null) {
            subject = BehaviorSubject.create();
            routerMap.put(key, subject);
        }
        return subject;
    }

    @Override
    public <T> PublishSubject<T> getPublishSubjectByKey(EventCode key) {
        PublishSubject<T> subject = (PublishSubject<T>) publishMap.get(key);
        if (subject == null) {
            subject = PublishSubject.create();
            publishMap.put(key, subject);
        }
        return subject;
    }

    @Override
    public Object getObjectByKey(EventKey key) {
        return routerStore.get(key);
    }

    @Override
    public void setObjectByKey(EventKey key, Object object) {
        routerStore.put(key, object);
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    public void release() {
        LPLogger.d("router","release");
        // The room is quit only once; later calls see null and skip this step.
        if (liveRoom != null) {
            liveRoom.quitRoom();
            liveRoom = null;
        }
        routerMap.clear();
        publishMap.clear();
        routerStore.clear();
    }

    public void clear() {
        routerStore.clear();
        publishMap.clear();
        Iterator<Map.Entry<EventKey, Subject<?>>> iterator = routerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<EventKey, Subject<?>> entry = iterator.next();
            // Every other subject is dropped and a later get creates a fresh one. Old subscribers
            // stay on the dropped subject and receive nothing more from new publishers.
            if (entry.getKey() != EventKey.ReminderMessage && entry.getKey() != EventKey.ReminderErrorMessage && entry.getKey() != EventKey.ReminderBlackboardPage){
                iterator.remove();
            }
        }
    }

    public static void main(String[] args) {


    }
}
