/*
 * Feeds the status bar with the room title and live packet-loss figures. subscribe shows the
 * title, starts sampling if class is already running, and listens for class start and end to start
 * or stop sampling; class end also resets the view. Uplink loss comes from the recorder's stream,
 * downlink loss is averaged over one-second batches from the player, and both are graded against
 * thresholds in the partner config. The router must be set through setRouter before subscribe, and
 * destroy disposes every subscription.
 */
package com.baijiayun.groupclassui.window.status;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.RxUtil;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatusBarPresenter implements StatusBarContract.Presenter{

    private Disposable disposableOfUpLinkLossRate;
    private Disposable disposableOfDownLinkLossRate;
    private Disposable disposableOfClassEnd;
    private Disposable disposableOfClassStart;
    private StatusBarContract.View view;
    private IRouter iRouter;
    StatusBarPresenter(StatusBarContract.View v){
        this.view = v;
    }
    @Override
    public void subscribe() {
        view.showClassName(iRouter.getLiveRoom().getRoomTitle());
        // 初始化网络状态，刷新速率
        if(iRouter.getLiveRoom().isClassStarted()){
            startRateDisposable();
        }

        // Each class start restarts sampling, even if it was already started above.
        disposableOfClassStart = iRouter.getLiveRoom().getObservableOfClassStart().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            startRateDisposable();
        });

        disposableOfClassEnd = iRouter.getLiveRoom().getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            stopRateDisposable();
            view.showResetLinkRate();
        });
    }

    private void startRateDisposable() {
        // Disposing first keeps at most one subscription per direction, so repeated class start
        // events do not stack listeners.
        stopRateDisposable();
        // Without a recorder there is no uplink to sample.
        if (iRouter.getLiveRoom().getRecorder() != null) {
            disposableOfUpLinkLossRate = iRouter.getLiveRoom().getRecorder().getObservableOfUpPacketLossRate()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sendStats -> {
                        // The recorder is fetched again on each sample rather than captured, and a
                        // sample is dropped if the recorder is gone.
                        LPRecorder recorder = iRouter.getLiveRoom().getRecorder();
                        if (recorder == null) {
                            return;
                        }
                        double lossRate;
                        // With video attached the video send loss rate is shown; otherwise the
                        // audio one, so a sender without video still reports a figure.
                        if (recorder.isVideoAttached()) {
                            lossRate = sendStats.videoPacketsLostRateSent;
                        } else {
                            lossRate = sendStats.audioPacketsLostRateSent;
                        }
                        view.showUpLinkLossRate(lossRate, getNetworkQuality(lossRate));

                    });
        }

        // Downlink samples are collected into one-second lists and empty lists are dropped, so the
        // average below never divides by zero. Example: samples with video loss 2, 4 and 6 in one
        // second give 12 / 3 = 4.
        disposableOfDownLinkLossRate = iRouter.getLiveRoom().getPlayer().getObservableOfDownLinkLossRate()
                .buffer(1, TimeUnit.SECONDS)
                .filter(list -> list.size() > 0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statsList -> {
                    double lossRate = 0;
                    for (BJYRtcEventObserver.RemoteStreamStats stats: statsList){
                        lossRate += stats.receivedVideoLostRate;
                    }
                    lossRate  = lossRate / statsList.size();
                    view.showDownLinkLossRate(lossRate, getNetworkQuality(lossRate));
                });
    }

    private void stopRateDisposable(){
        RxUtil.dispose(disposableOfUpLinkLossRate);
        RxUtil.dispose(disposableOfDownLinkLossRate);
    }

    @Override
    public void help() {
        iRouter.getSubjectByKey(EventKey.HelpWindow).onNext(true);
    }

    @Override
    public void setting() {
        iRouter.getSubjectByKey(EventKey.SettingWindow).onNext(true);
    }

    @Override
    public void exit() {
        iRouter.getSubjectByKey(EventKey.CloseDialog).onNext(true);
    }

    @Override
    public void setRouter(IRouter router) {
        this.iRouter = router;
    }

    @Override
    public void destroy() {
        // Unlike stopRateDisposable this also drops the class start and end listeners, so sampling
        // will not restart until subscribe runs again.
        RxUtil.dispose(disposableOfUpLinkLossRate);
        RxUtil.dispose(disposableOfDownLinkLossRate);
        RxUtil.dispose(disposableOfClassEnd);
        RxUtil.dispose(disposableOfClassStart);
    }

    /**
     * Grades a loss rate against the first three entries of packetLossRateLevel, each an exclusive
     * upper bound. For example, with levels 3, 10 and 30, a rate of 2 is EXCELLENT, 10 is BAD
     * because it is not below 10, and 30 or more is TERRIBLE.
     */
    private LPConstants.MediaNetworkQuality getNetworkQuality(double lossRate){
        List<Integer> packetLossRateList = iRouter.getLiveRoom().getPartnerConfig().packetLossRate.packetLossRateLevel;
        if(lossRate < packetLossRateList.get(0)){
            return LPConstants.MediaNetworkQuality.EXCELLENT;
        }else if(lossRate < packetLossRateList.get(1)){
            return LPConstants.MediaNetworkQuality.GOOD;
        }else if(lossRate < packetLossRateList.get(2)){
            return LPConstants.MediaNetworkQuality.BAD;
        }else {
            return LPConstants.MediaNetworkQuality.TERRIBLE;
        }
    }
}
