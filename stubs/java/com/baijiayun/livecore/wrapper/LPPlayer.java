// Stand-in for the room SDK's remote stream player; keeps state a test can drive.
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPPlayer {
    private final PublishSubject<BJYRtcEventObserver.RemoteStreamStats> downLinkLossRate = PublishSubject.create();

    public Observable<BJYRtcEventObserver.RemoteStreamStats> getObservableOfDownLinkLossRate() {
        return downLinkLossRate;
    }

    /**
     * Test/driver side: reports one down-link sample to the subscribers, on the calling thread.
     */
    public void emitDownLinkLossRate(BJYRtcEventObserver.RemoteStreamStats stats) {
        downLinkLossRate.onNext(stats);
    }
}
