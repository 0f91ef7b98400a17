/*
 * Presenter for the courseware window. Image uploads go through the room's document list and the
 * result is posted on GraphBitmapEnable. Document uploads are followed through an OnUploadListener
 * that forwards each upload and translation step to the view. The view field is volatile and
 * cleared by destroy, so the callbacks check it and drop anything arriving after destroy. destroy
 * disposes only the image upload subscriptions, not the document upload. setRouter must run before
 * any send or open call, since each of them uses iRouter.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.os.Handler;
import android.os.Looper;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Sends uploads to the room's document list and reports their progress to the window.
 */
public class CourseManagePresenter implements CourseManageContract.CourseManagePresenter {

    /**
     * Volatile because upload callbacks can arrive off the main thread and must see the null
     * written by destroy.
     */
    private volatile CourseManageContract.CourseManageView view;
    private IRouter iRouter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CourseManagePresenter(CourseManageContract.CourseManageView view) {
        this.view = view;
    }

    @Override
    public void setRouter(IRouter router) {
        iRouter = router;
    }

    /**
     * Nothing to subscribe: the window follows the document list itself.
     */
    @Override
    public void subscribe() {
    }

    @Override
    public void sendImageShape(String path) {
        // Results are observed on the main thread, so the subject's onNext and the toast both run
        // there.
        disposables.add(iRouter.getLiveRoom().getDocListVM().uploadImage(path)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(model),
                        error -> {
                            if (view != null) {
                                view.showToast(error.getMessage());
                            }
                        }));
    }

    @Override
    public void sendPPTDocument(String path, boolean isAnim) {
        // The row is queued before the upload starts, so the first progress callback already has a
        // row to update.
        view.addUploadDocument(path, isAnim);
        iRouter.getLiveRoom().getDocListVM().uploadDocument(path, isAnim, new LPDocListViewModel.OnUploadListener() {
            /**
             * Once the whole file is up, the row turns to translating (the window posts that to
             * the main thread, ahead of the translation steps).
             */
            @Override
            public void onUploadProgress(String path, int percent) {
                // Reading the volatile field once keeps both calls on the same view, even if
                // destroy clears the field between them.
                CourseManageContract.CourseManageView v = view;
                if (v != null) {
                    v.uploadProgress(path, percent);
                    // At 100 the row gets its last progress value and then turns to translating;
                    // for example, 40 only updates the progress.
                    if (percent == 100) {
                        v.startTranslate(path);
                    }
                }
            }

            /**
             * The row leaves the queue, then the window shows the message (it posts that to the
             * main thread).
             */
            @Override
            public void onUploadFailure(String path, HttpException e) {
                CourseManageContract.CourseManageView v = view;
                if (v != null) {
                    // Removal is posted to the main thread while uploadFailure is called on the
                    // current thread; view is checked again inside the post because destroy may
                    // run before it executes.
                    mainHandler.post(() -> {
                        if (view != null) {
                            view.removeUploadDocument(path);
                        }
                    });
                    v.uploadFailure(e, path);
                }
            }

            @Override
            public void onTranslateProgress(String path, LPDocTranslateProgressModel progress) {
                if (view != null) {
                    // Only the model's progress number is passed on.
                    view.translateProgress(path, progress.progress);
                }
            }

            @Override
            public void onTranslateFailure(String path, LPDocTranslateProgressModel progress) {
                if (view != null) {
                    view.translateFailure(path, progress);
                }
            }

            @Override
            public void onUploadSuccess(String path, LPDocListViewModel.DocModel doc) {
                if (view != null) {
                    view.removeUploadDocument(path);
                }
            }
        });
    }

    @Override
    public void requestDocViewUpdate(LPDocListViewModel.DocModel docModel) {
        iRouter.getLiveRoom().getDocListVM().openDocument(docModel);
    }

    @Override
    public void destroy() {
        // Disposing stops pending image results, and clearing view silences the document
        // callbacks.
        disposables.dispose();
        view = null;
    }
}
