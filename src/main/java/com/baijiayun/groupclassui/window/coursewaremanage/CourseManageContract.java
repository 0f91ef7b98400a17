package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

public interface CourseManageContract {
    interface CourseManageView extends BaseView<BasePresenter> {
        void showToast(String message);

        /**
         * Queues an upload row in the waiting state.
         */
        void addUploadDocument(String path, boolean isAnim);

        void removeUploadDocument(String path);

        /**
         * The upload's row turns to translating.
         */
        void startTranslate(String path);

        void uploadProgress(String path, int percent);

        /**
         * Called on a thread without a Looper.
         */
        void uploadFailure(HttpException e, String path);

        void translateProgress(String path, int progress);

        void translateFailure(String path, LPDocTranslateProgressModel progressModel);
    }

    interface CourseManagePresenter extends BasePresenter {
        /**
         * Uploads an image and puts it on the whiteboard as a bitmap shape.
         */
        void sendImageShape(String path);

        /**
         * Uploads a document (animated or static) into the room's document list.
         */
        void sendPPTDocument(String path, boolean isAnim);

        /**
         * Opens the document on the whiteboard.
         */
        void requestDocViewUpdate(LPDocListViewModel.DocModel docModel);
    }
}
