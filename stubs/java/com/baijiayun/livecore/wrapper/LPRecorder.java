// Stand-in for the room SDK's local media recorder (publisher); keeps state a test can drive.
package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LPRecorder {
    private final PublishSubject<BJYRtcEventObserver.LocalStreamStats> upPacketLossRate = PublishSubject.create();
    private boolean videoAttached;

    public Observable<BJYRtcEventObserver.LocalStreamStats> getObservableOfUpPacketLossRate() {
        return upPacketLossRate;
    }

    /**
     * Test/driver side: reports one up-link sample to the subscribers, on the calling thread.
     */
    public void emitUpPacketLossRate(BJYRtcEventObserver.LocalStreamStats stats) {
        upPacketLossRate.onNext(stats);
    }

    public boolean isVideoAttached() {
        return videoAttached;
    }

    public void setVideoAttached(boolean videoAttached) {
        this.videoAttached = videoAttached;
    }
}
