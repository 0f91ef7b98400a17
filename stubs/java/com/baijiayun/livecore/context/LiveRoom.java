// Stand-in for the room SDK's live room (the live-class service is not rebuilt): state and observables a test can drive.
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.LPExpReportProgressModel;
import com.baijiayun.livecore.models.LPExpReportTaskModel;
import com.baijiayun.livecore.models.LPPartnerConfig;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * A room as the room code sees it. {@link com.baijiayun.livecore.LiveSDK#enterRoom} fills it from the room
 * registry; a test may also build one with {@code new LiveRoom()} and the setters.
 * <ul>
 * <li>State: plain fields with getters and setters (title, current user, template, partner config,
 * whiteboard background, class started, recorder).</li>
 * <li>Events: {@link #startClass()} / {@link #endClass()} set the state and emit on the class start/end
 * observables; loss samples go through {@link #getRecorder()} / {@link #getPlayer()}
 * ({@code emitUpPacketLossRate}, {@code emitDownLinkLossRate}). Everything is emitted on the caller's
 * thread.</li>
 * <li>Expression report: progress replies are queued with {@code queueExpReportProgress(...)} (or an
 * error with {@code queueExpReportProgressError}); a progress request takes the next queued reply at
 * once, or, if none is queued, waits until {@code answerExpReportProgress(...)} answers it. A task
 * request waits until {@code answerExpReportTask(...)} answers it or {@code failExpReportTask(...)} fails it.
 * Requests are counted.</li>
 * <li>{@link #requestMirrorMode(int)} and {@link #quitRoom()} are recorded.</li>
 * </ul>
 */
public class LiveRoom {
    private String roomTitle = "";
    private LPUserModel currentUser = new LPUserModel(LPConstants.LPUserType.Student);
    private LPConstants.SmallClassTemplateType smallClassTemplateType = LPConstants.SmallClassTemplateType.DEFAULT;
    private LPPartnerConfig partnerConfig = new LPPartnerConfig();
    private String whiteboardBackgroundUrl;
    private boolean isDefaultWhiteBoard = true;
    private boolean classStarted;
    private final PublishSubject<Integer> classStart = PublishSubject.create();
    private final PublishSubject<Integer> classEnd = PublishSubject.create();
    private LPRecorder recorder = new LPRecorder();
    private final LPPlayer player = new LPPlayer();
    private final LPDocListViewModel docListVM = new LPDocListViewModel();
    private final List<Integer> mirrorModeRequests = new ArrayList<>();
    private boolean quit;

    private final Deque<Object> expReportProgressReplies = new ArrayDeque<>();
    private PublishSubject<LPExpReportTaskModel> pendingExpReportTask;
    private PublishSubject<LPExpReportProgressModel> pendingExpReportProgress;
    private int expReportTaskRequestCount;
    private int expReportProgressRequestCount;

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public LPUserModel getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(LPUserModel currentUser) {
        this.currentUser = currentUser;
    }

    public boolean isTeacherOrAssistant() {
        LPConstants.LPUserType type = currentUser.getType();
        return type == LPConstants.LPUserType.Teacher || type == LPConstants.LPUserType.Assistant;
    }

    public LPConstants.SmallClassTemplateType getSmallClassTemplateType() {
        return smallClassTemplateType;
    }

    public void setSmallClassTemplateType(LPConstants.SmallClassTemplateType smallClassTemplateType) {
        this.smallClassTemplateType = smallClassTemplateType;
    }

    public LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    public void setPartnerConfig(LPPartnerConfig partnerConfig) {
        this.partnerConfig = partnerConfig;
    }

    public String getWhiteboardBackgroundUrl() {
        return whiteboardBackgroundUrl;
    }

    public void setWhiteboardBackgroundUrl(String whiteboardBackgroundUrl) {
        this.whiteboardBackgroundUrl = whiteboardBackgroundUrl;
    }

    public boolean getIsDefaultWhiteBoard() {
        return isDefaultWhiteBoard;
    }

    public void setIsDefaultWhiteBoard(boolean isDefaultWhiteBoard) {
        this.isDefaultWhiteBoard = isDefaultWhiteBoard;
    }

    public boolean isClassStarted() {
        return classStarted;
    }

    /**
     * Sets the state without emitting (for a room that is already in class when entered).
     */
    public void setClassStarted(boolean classStarted) {
        this.classStarted = classStarted;
    }

    /**
     * Class starts: state true, then 1 on the class-start observable.
     */
    public void startClass() {
        classStarted = true;
        classStart.onNext(1);
    }

    /**
     * Class ends: state false, then 0 on the class-end observable.
     */
    public void endClass() {
        classStarted = false;
        classEnd.onNext(0);
    }

    public Observable<Integer> getObservableOfClassStart() {
        return classStart;
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    /**
     * null: the room has no recorder (yet).
     */
    public void setRecorder(LPRecorder recorder) {
        this.recorder = recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public LPDocListViewModel getDocListVM() {
        return docListVM;
    }

    /**
     * 1 mirror on, 0 off; every request is recorded in order.
     */
    public void requestMirrorMode(int mode) {
        mirrorModeRequests.add(mode);
    }

    public List<Integer> getMirrorModeRequests() {
        return mirrorModeRequests;
    }

    /**
     * Leaves the room: pending uploads are dropped and {@link #isQuit()} turns true.
     */
    public void quitRoom() {
        quit = true;
        docListVM.destroy();
    }

    public boolean isQuit() {
        return quit;
    }

    // ---- expression report ----

    public Observable<LPExpReportTaskModel> requestExpReportTask() {
        expReportTaskRequestCount++;
        pendingExpReportTask = PublishSubject.create();
        return pendingExpReportTask;
    }

    public Observable<LPExpReportProgressModel> requestExpReportProgress() {
        expReportProgressRequestCount++;
        Object next = expReportProgressReplies.poll();
        if (next instanceof Throwable) {
            return Observable.error((Throwable) next);
        }
        if (next != null) {
            return Observable.just((LPExpReportProgressModel) next);
        }
        pendingExpReportProgress = PublishSubject.create();
        return pendingExpReportProgress;
    }

    public void queueExpReportProgress(LPExpReportProgressModel reply) {
        expReportProgressReplies.add(reply);
    }

    public void queueExpReportProgressError(Throwable error) {
        expReportProgressReplies.add(error);
    }

    /**
     * Answers the latest unanswered task request (no-op if there is none).
     */
    public void answerExpReportTask(LPExpReportTaskModel reply) {
        PublishSubject<LPExpReportTaskModel> pending = pendingExpReportTask;
        pendingExpReportTask = null;
        if (pending != null) {
            pending.onNext(reply);
            pending.onComplete();
        }
    }

    /**
     * Fails the latest unanswered task request (no-op if there is none).
     */
    public void failExpReportTask(Throwable error) {
        PublishSubject<LPExpReportTaskModel> pending = pendingExpReportTask;
        pendingExpReportTask = null;
        if (pending != null) {
            pending.onError(error);
        }
    }

    /**
     * Answers the latest unanswered progress request (no-op if there is none).
     */
    public void answerExpReportProgress(LPExpReportProgressModel reply) {
        PublishSubject<LPExpReportProgressModel> pending = pendingExpReportProgress;
        pendingExpReportProgress = null;
        if (pending != null) {
            pending.onNext(reply);
            pending.onComplete();
        }
    }

    public int getExpReportTaskRequestCount() {
        return expReportTaskRequestCount;
    }

    public int getExpReportProgressRequestCount() {
        return expReportProgressRequestCount;
    }
}
