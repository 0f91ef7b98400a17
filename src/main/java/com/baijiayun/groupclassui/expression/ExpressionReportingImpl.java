/*
 * Drives the expression report flow for the current user of the router's live room. A teacher
 * first asks the room to create a report task, and starts polling only after that request
 * succeeds. Students and assistants start polling at once, and any other user type does nothing.
 * Polling asks the room for report progress once a second. Status 1 publishes the report url on
 * the OpenExpressionRaportActivity subject. The three disposables are shared state, and destroy
 * cancels all of them together.
 */
package com.baijiayun.groupclassui.expression;

import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ExpressionReportingImpl {

    private final String TAG = ExpressionReportingImpl.class.getName();
    /**
     * Pending task request, which is set only for teachers.
     */
    private Disposable mExpReportTaskDisposable;
    /**
     * Once-a-second polling timer; it is disposed to stop polling on a final status, on an error,
     * or at tick 5.
     */
    private Disposable mExpReportProgressDisposable;
    // The progress request currently in flight.
    private Disposable mExpReportProgressRequestDisposable;
    private IRouter mIRouter;

    public ExpressionReportingImpl(IRouter router) {
        this.mIRouter = router;
    }

    public void requestExpReportTask() {
        // Cancels any earlier task, timer and in-flight request, so repeated calls never leave two
        // polls running.
        destroy();
        if (mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
            mExpReportTaskDisposable = mIRouter.getLiveRoom().requestExpReportTask()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(model -> {
                        LPLogger.d("******" + TAG, "requestExpReportTask : " + model.taskId);
                        startExpReportProgress();
                    }, error -> LPLogger.d("******" + TAG, "error : " + error.toString()));
        } else if (mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Student
                || mIRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Assistant) {
            startExpReportProgress();
        }
    }

    private void startExpReportProgress() {
        mExpReportProgressDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> {
                    // Ticks count 0, 1, 2 and so on. Disposing at tick 5 still lets this tick's
                    // request go out, so at most six progress requests are made (ticks 0 to 5).
                    if (time >= 5) {
                        LPRxUtils.dispose(mExpReportProgressDisposable);
                    }
                    LPLogger.d("******" + TAG, "time : " + time);
                    // Drops the previous tick's request if it has not answered yet, so only the
                    // newest answer is handled.
                    LPRxUtils.dispose(mExpReportProgressRequestDisposable);
                    mExpReportProgressRequestDisposable = mIRouter.getLiveRoom().requestExpReportProgress()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(model -> {
                                LPLogger.d("******" + TAG, "requestExpReportProgress : " + model.status + " : " + model.url);
                                // Status 1 stops polling and hands the url to the subject's
                                // observers. Statuses 2 and 3 only stop polling. Any other status
                                // lets the next tick ask again.
                                if (model.status == 1) {
                                    LPRxUtils.dispose(mExpReportProgressDisposable);
                                    mIRouter.getSubjectByKey(EventKey.OpenExpressionRaportActivity).onNext(model.url);
                                } else if (model.status == 2 || model.status == 3) {
                                    LPRxUtils.dispose(mExpReportProgressDisposable);
                                }
                            }, error -> {
                                // A failed request also ends polling, so a single error stops the
                                // whole flow.
                                LPRxUtils.dispose(mExpReportProgressDisposable);
                                LPLogger.d("******" + TAG, "error : " + error.toString());
                            });
                });

    }

    /**
     * Disposes the task request, the polling interval and the progress request in flight.
     */
    public void destroy() {
        LPRxUtils.dispose(mExpReportTaskDisposable);
        LPRxUtils.dispose(mExpReportProgressDisposable);
        LPRxUtils.dispose(mExpReportProgressRequestDisposable);
    }
}
