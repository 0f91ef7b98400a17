/*
 * Shows the courseware-management window: a two-tab list of the room's documents (course-bound
 * files and locally uploaded ones), rows for uploads still in progress, a search box and upload
 * buttons. subscribe loads the room's document list and listens for changes. updateAllDocList
 * splits that list by bindSource, updateTabView puts the chosen tab's list into showDocumentList,
 * and initContentWindow rebuilds the rows from it and from uploadDocQueue. Row actions and
 * upload-path events go to CourseManagePresenter or out through router subjects. The presenter
 * reports back through the CourseManageView methods at the bottom, which change uploadDocQueue and
 * redraw.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.drawable.DrawableBuilder;
import com.baijiayun.groupclassui.drawable.StateListDrawableBuilder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.models.LPDocTranslateProgressModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CourseManage 课件管理窗口
 */
public class CourseManageWindow extends BaseWindow implements CourseManageContract.CourseManageView {
    /**
     * Created in the constructor with this window as its view, so its callbacks land in the
     * CourseManageView methods below.
     */
    private CourseManageContract.CourseManagePresenter presenter;
    /**
     * Holds one row per visible document; initContentWindow empties and refills it on every
     * redraw.
     */
    private LinearLayout courseWareDocLayout;
    /**
     * 即将显示的列表
     */
    private List<LPDocListViewModel.DocModel> showDocumentList;
    /**
     * Documents with a non-zero bindSource, deduplicated by docId; refilled in place by
     * updateAllDocList.
     */
    private List<LPDocListViewModel.DocModel> relateDocumentList;
    /**
     * Documents with bindSource 0, filled the same way as relateDocumentList.
     */
    private List<LPDocListViewModel.DocModel> localDocumentList;
    /**
     * Uploads not yet in the document list, keyed by file path, so queuing the same path again
     * replaces the earlier entry; being a HashMap, its rows are not drawn in insertion order.
     */
    private Map<String, UploadDocModel> uploadDocQueue = new HashMap<>();
    /**
     * 是否要显示本地课件
     */
    private boolean isLocalFileTab = false;
    /**
     * True while the search box holds text; picks the empty-state message and shows the title
     * container in showContent.
     */
    private boolean isOnSearching = false;


    public CourseManageWindow(Context context) {
        super(context);
        presenter = new CourseManagePresenter(this);
        presenter.setRouter(iRouter);

        Drawable selectBg = new DrawableBuilder()
                .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_live_product_color))
                .cornerRadius(DisplayUtils.dip2px(context, 12)).build();


        Drawable notSelectBg = new DrawableBuilder()
                .strokeWidth(DisplayUtils.dip2px(context, 1)).strokeColor(ContextCompat.getColor(context, R.color.bjysc_bg_stroke))
                .cornerRadius(DisplayUtils.dip2px(context, 12)).build();

        courseWareDocLayout = (LinearLayout) $.id(R.id.window_course_ware_document_layout).view();
        $.id(R.id.window_course_container).view().setBackground(new DrawableBuilder().solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_base_window_bg_color))
                .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_common_dialog_bg_radius)).build());


        // Closing only emits false on the CoursewareManageEnable subject; whoever listens on it
        // hides the window.
        $.id(R.id.window_course_ware_close).clicked(v -> iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(false));
        $.id(R.id.window_course_ware_related_files_tab).clicked(v -> {
            isLocalFileTab = false;
            updateTabView();
        }).view().setBackground(new StateListDrawableBuilder().normal(notSelectBg).selected(selectBg).build());

        $.id(R.id.window_course_ware_my_files_tab).clicked(v -> {
            isLocalFileTab = true;
            updateTabView();
        }).view().setBackground(new StateListDrawableBuilder().normal(notSelectBg).selected(selectBg).build());
        $.id(R.id.window_course_ware_my_files_tab).view().setSelected(true);
        ((EditText) $.id(R.id.window_course_ware_searcher).view()).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Builds a new list rather than filtering in place, so relateDocumentList keeps
                // every entry. An empty query matches every name because contains("") is true.
                showDocumentList = new ArrayList<>();
                if (relateDocumentList != null) {
                    for (LPDocListViewModel.DocModel model : relateDocumentList) {
                        if (model.name.contains(s))
                            showDocumentList.add(model);
                    }
                }
                // Set before initContentWindow so showContent can show the no-results message.
                isOnSearching = !TextUtils.isEmpty(s);

                initContentWindow();
                if (TextUtils.isEmpty(s))
                    $.id(R.id.window_course_ware_search_clear).visibility(View.GONE);
                else
                    $.id(R.id.window_course_ware_search_clear).visibility(View.VISIBLE);
            }
        });


        // Any press in the list area drops the search focus and keyboard; returning the view's own
        // onTouchEvent keeps normal touch handling, such as scrolling.
        $.id(R.id.window_course_ware_file_list_container).view().setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                clearEditFocus($.id(R.id.window_course_ware_searcher).view());
            return view.onTouchEvent(event);
        });

        ((EditText) $.id(R.id.window_course_ware_searcher).view()).setOnEditorActionListener((v, actionId, event) -> {
            clearEditFocus($.id(R.id.window_course_ware_searcher).view());
            return true;
        });

        $.id(R.id.window_course_ware_search_clear).clicked(v -> {
            clearEditFocus($.id(R.id.window_course_ware_searcher).view());
            $.id(R.id.window_course_ware_searcher).text("");
        });
        // The static button sends 0 and the animated button sends 1; the chosen path comes back on
        // UploadStaticPPTPath or UploadAnimPPTPath, which subscribe handles.
        $.id(R.id.window_course_ware_add_static_upload).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(0));
        $.id(R.id.window_course_ware_add_anim_upload).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(1));

        // Draws the initial empty state, since no document list has arrived yet.
        initContentWindow();
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.window_courseware_manage, null);
    }

    @Override
    public boolean onRoomStatusChange(boolean able) {
        // Subscribes only when the base class accepts the change and the room became usable; the
        // result is true either way.
        if (super.onRoomStatusChange(able)) {
            if (able) {
                subscribe();
            }
        }
        return true;
    }

    /**
     * 订阅文档列表变化与上传事件
     */
    private void subscribe() {
        // Applies the current list at once, then follows later changes on the main thread, because
        // updateAllDocList touches views.
        updateAllDocList(iRouter.getLiveRoom().getDocListVM().getDocList());
        compositeDisposable.add(iRouter.getLiveRoom().getDocListVM().getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateAllDocList));

        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.UploadStaticPPTPath).ofType(String.class).subscribe(path -> {
            // An image path is sent as an image shape and any other accepted type as a static
            // document. For example, "a.png" goes to sendImageShape, while "a.webp" passes the
            // check but goes to sendPPTDocument because isImageFile does not list webp.
            if (checkStaticFilePathValid(path)) {
                if (isImageFile(path))
                    presenter.sendImageShape(path);
                else
                    presenter.sendPPTDocument(path, false);
            } else {
                showToast("上传文件格式不支持");
            }
        }));
        compositeDisposable.add(iRouter.getSubjectByKey(EventKey.UploadAnimPPTPath).ofType(String.class).subscribe(path -> {
            // Only ppt and pptx paths are sent as animated documents; anything else gets a toast.
            if (checkAnimFilePathValid(path))
                presenter.sendPPTDocument(path, true);
            else {
                showToast("请上传ppt、pptx文件");
            }
        }));

    }



    @Override
    protected boolean onTouchEvent(View v, MotionEvent event) {
        // A press on anything but the search box itself drops its focus, so the keyboard closes
        // when the user taps elsewhere.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() != R.id.window_course_ware_searcher)
            clearEditFocus($.id(R.id.window_course_ware_searcher).view());
        return super.onTouchEvent(v, event);
    }

    /**
     * Switches the tab's hint text and upload area, marks which tab is selected, resets the search
     * box and redraws the full list of the chosen tab.
     */
    private void updateTabView() {
        if (isLocalFileTab) {
            $.id(R.id.window_course_ware_my_file_upload_des_container).visibility(View.VISIBLE);
            $.id(R.id.window_course_ware_related_warning).text("您可以临时上传本地文件");
        } else {
            $.id(R.id.window_course_ware_my_file_upload_des_container).visibility(View.GONE);
            $.id(R.id.window_course_ware_related_warning).text("文件库内文件需要通过管理后台进行上传并关联课程");
        }
        $.id(R.id.window_course_ware_my_files_tab).view().setSelected(isLocalFileTab);

        $.id(R.id.window_course_ware_related_files_tab).view().setSelected(!isLocalFileTab);
        $.id(R.id.window_course_ware_searcher).text("");
        clearEditFocus($.id(R.id.window_course_ware_searcher).view());
        // Assigned after the search box is reset, so this tab's whole list, not an earlier search
        // result, is what initContentWindow draws.
        showDocumentList = isLocalFileTab ? localDocumentList : relateDocumentList;
        initContentWindow();
    }

    private void updateAllDocList(List<LPDocListViewModel.DocModel> docList) {
        // docIds records ids already placed, so a document listed twice is kept only once.
        List<String> docIds = new ArrayList<>();
        // Both lists are reused and cleared rather than replaced, so any reference still pointing
        // at one of them sees the new contents.
        if (localDocumentList != null) {
            localDocumentList.clear();
        } else {
            localDocumentList = new ArrayList<>();
        }
        if (relateDocumentList != null) {
            relateDocumentList.clear();
        } else {
            relateDocumentList = new ArrayList<>();
        }

        for (LPDocListViewModel.DocModel model : docList) {
            // Skips entries whose docId is "0" and repeats. For example, ids 5, 5, 7 and "0" with
            // bindSource 0, 0, 1 and 0 give localDocumentList [5] and relateDocumentList [7].
            if ("0".equals(model.docId) || docIds.contains(model.docId)) continue;

            docIds.add(model.docId);
            if (model.bindSource == 0)
                localDocumentList.add(model);
            else
                relateDocumentList.add(model);
        }
        // Redraws the current tab from the new lists, which also clears any search text.
        updateTabView();
    }

    private void initContentWindow() {
        // Always starts from the empty state, which removes every row, so each redraw rebuilds the
        // list instead of adding duplicates.
        showContent(true);
        if (showDocumentList != null && showDocumentList.size() > 0) {
            showContent(false);

            for (LPDocListViewModel.DocModel doc : showDocumentList) {
                courseWareDocLayout.addView(newDocumentItem(doc));
            }

        }

        // Queued uploads show only on the local tab. On the related tab their itemView is dropped,
        // so updateUploadState will not update rows no longer on screen.
        if (!uploadDocQueue.isEmpty()) {
            showContent(false);
            if (isLocalFileTab) {
                for (UploadDocModel doc : uploadDocQueue.values()) {

                    courseWareDocLayout.addView(newDocumentItem(doc));
                }
            } else {
                for (UploadDocModel doc : uploadDocQueue.values()) {

                    doc.itemView = null;
                }
            }
        }

    }


    /**
     * Builds one row either for a document already in the room or for a queued upload, wiring
     * click callbacks for that kind; any other type gets a plain row with only the focus-clearing
     * touch listener.
     */
    private <T> View newDocumentItem(T model) {
        CourseManageFileItem fileItem = new CourseManageFileItem(getView().getContext());
        if (model instanceof LPDocListViewModel.DocModel) {
            LPDocListViewModel.DocModel docModel = (LPDocListViewModel.DocModel) model;
            fileItem.initDocModel(docModel);
            fileItem.setOnItemClickListener(new CourseManageFileItem.IOnItemClickListener() {
                @Override
                public void onPlay() {
                    String message;
                    if (isImageFile(docModel.ext)) {
                        message = "图片已打开";
                        LPUploadDocModel imageModel = new LPUploadDocModel();
                        // Uses the document's own size, cast to int, when the width is known;
                        // otherwise it opens as a square 100 dp wide.
                        if (docModel.width != 0) {
                            imageModel.width = (int) docModel.width;
                            imageModel.height = (int) docModel.height;
                        } else {
                            imageModel.height = imageModel.width = DisplayUtils.dip2px(getView().getContext(), 100);
                        }
                        imageModel.url = docModel.url;
                        iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(imageModel);
                    } else {
                        message = "课件已打开";
                        presenter.requestDocViewUpdate(docModel);
                    }

                    iRouter.getSubjectByKey(EventKey.ReminderMessage).onNext(message);
                }

                @Override
                public void onReUpload(String filePath) {

                }

                @Override
                public void onUploadByNormal() {
                }

                @Override
                public void onDelete(String filePath) {

                    // Only asks for confirmation through the router; the row stays until the
                    // document list changes.
                    iRouter.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).onNext(docModel.docId);
                    initContentWindow();
                }
            });
        } else if (model instanceof UploadDocModel) {
            UploadDocModel uploadDocModel = (UploadDocModel) model;
            // Links the upload to its row so later state changes can redraw it directly.
            uploadDocModel.itemView = fileItem;
            fileItem.initDocModel(uploadDocModel);
            fileItem.setOnItemClickListener(new CourseManageFileItem.IOnItemClickListener() {
                @Override
                public void onPlay() {

                }

                @Override
                public void onReUpload(String filePath) {
                    // Emits a delete confirmation for the old file, then sends the same path again
                    // with its original animated flag.
                    iRouter.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).onNext(filePath);
                    presenter.sendPPTDocument(uploadDocModel.path, uploadDocModel.isAnim);
                }

                @Override
                public void onUploadByNormal() {
                    // Sends the file again as a static document, whatever its original flag.
                    presenter.sendPPTDocument(uploadDocModel.path, false);
                }

                @Override
                public void onDelete(String filePath) {

                    // Only animated uploads emit a delete confirmation; the queued entry is
                    // removed either way.
                    if (uploadDocModel.isAnim)
                        iRouter.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).onNext(filePath);

                    removeUploadDocument(uploadDocModel.path);

                }
            });

        }

        fileItem.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                clearEditFocus($.id(R.id.window_course_ware_searcher).view());
            return view.onTouchEvent(event);
        });


        return fileItem;
    }

    /**
     * Clears focus from any view, but hides the keyboard only for an EditText; HIDE_NOT_ALWAYS
     * leaves it open if the user opened it explicitly.
     */
    private void clearEditFocus(View view) {
        view.clearFocus();
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //隐藏输入法
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }


    /**
     * true shows the empty state with a message chosen by priority: searching, then the local tab,
     * then the related tab; it also removes all rows. false shows the list and, only on the
     * related tab, its title container.
     */
    private void showContent(boolean isShow) {
        if (isShow) {
            $.id(R.id.window_course_ware_empty_file_container).visibility(View.VISIBLE);
            $.id(R.id.window_course_ware_empty_file_des).text(isOnSearching ? "没有找到课件~" : (isLocalFileTab ? "还没有上传本地文件" : "课程没有关联文件"));
            $.id(R.id.window_course_ware_related_files_title_container).visibility(isOnSearching ? View.VISIBLE : View.GONE);

            $.id(R.id.window_course_ware_file_list_container).visibility(View.GONE);
            courseWareDocLayout.removeAllViews();
        } else {
            $.id(R.id.window_course_ware_empty_file_container).visibility(View.GONE);
            $.id(R.id.window_course_ware_file_list_container).visibility(View.VISIBLE);
            if (!isLocalFileTab)
                $.id(R.id.window_course_ware_related_files_title_container).visibility(View.VISIBLE);
        }
    }

    /**
     * A plain, case-sensitive suffix match, so it works for a bare extension such as "png" or a
     * full name such as "a.jpeg"; "a.PNG" returns false.
     */
    private boolean isImageFile(String filenameAndExtension) {
        if (TextUtils.isEmpty(filenameAndExtension)) return false;

        return filenameAndExtension.endsWith("png") || filenameAndExtension.endsWith("jpg") ||
                filenameAndExtension.endsWith("jpeg") || filenameAndExtension.endsWith("bmp");
    }

    /**
     * Needs a dot somewhere and a ppt or pptx ending; a path such as "pptx" without a dot is
     * rejected.
     */
    private boolean checkAnimFilePathValid(String filePath) {
        return !TextUtils.isEmpty(filePath) &&
                filePath.contains(".") && (filePath.endsWith("ppt") || filePath.endsWith("pptx"));
    }

    private boolean checkStaticFilePathValid(String filePath) {
        return !TextUtils.isEmpty(filePath) &&
                filePath.contains(".") && (filePath.endsWith("ppt") || filePath.endsWith("doc") || filePath.endsWith("pptx") ||
                filePath.endsWith("pdf") || filePath.endsWith("docx") || filePath.endsWith("png") ||
                filePath.endsWith("jpg") || filePath.endsWith("jpeg") || filePath.endsWith("webp") || filePath.endsWith("bmp"));
    }

    /**
     * Null-tolerant because a list may never have been created if no document list arrived.
     */
    private void clearList(List<LPDocListViewModel.DocModel> list) {
        if(list != null)
            list.clear();
    }

    /**
     * Updates the queued entry's state and its row, if it has one; returns null when the path is
     * no longer queued, so callers must check.
     */
    private UploadDocModel updateUploadState(String path, int nowState) {
        UploadDocModel model = uploadDocQueue.get(path);
        if (model != null) {
            model.nowState = nowState;
            if (model.itemView != null)
                model.itemView.setFileState(model.nowState);
        }
        return model;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter before the lists and queue it might report into are emptied.
        presenter.destroy();
        clearList(showDocumentList);
        clearList(relateDocumentList);
        clearList(localDocumentList);
        uploadDocQueue.clear();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void showToast(String message) {
        showToastMessage(message);
    }

    @Override
    public void addUploadDocument(String path, boolean isAnim) {
        // New uploads start in state 1 and show at once on the local tab.
        uploadDocQueue.put(path, new UploadDocModel(path, isAnim, 1));
        initContentWindow();
    }

    @Override
    public void removeUploadDocument(String path) {
        uploadDocQueue.remove(path);
        initContentWindow();
    }

    @Override
    public void startTranslate(String path) {
        // Posted to the view so the state change and row redraw run on the main thread.
        getView().post(() ->
        updateUploadState(path, 2));
    }

    @Override
    public void uploadProgress(String path, int percent) {

    }

    @Override
    public void uploadFailure(HttpException e, String path) {
        // Posted to the view so the toast is shown on the main thread.
        getView().post(() -> showToast(e.getMessage()));
    }

    @Override
    public void translateProgress(String path, int progress) {

    }

    @Override
    public void translateFailure(String path, LPDocTranslateProgressModel progressModel) {
        // Marks the upload failed (-1) and keeps the error model for the row, if it is still
        // queued, then redraws.
        UploadDocModel doc = updateUploadState(path, -1);
        if (doc != null)
            doc.errorModel = progressModel;
        initContentWindow();
    }


    /**
     * One pending upload as shown in the list; it stays in uploadDocQueue until
     * removeUploadDocument drops it.
     */
    static class UploadDocModel {
        String path;
        boolean isAnim;
        /**
         * -1:导入失败
         * 1:等待上传
         * 2:转码中
         */
        int nowState;
        /**
         * Non-null only while the upload's row was last drawn on the local tab.
         */
        CourseManageFileItem itemView;
        /**
         * Set on translate failure and kept for the row to read.
         */
        LPDocTranslateProgressModel errorModel;

        public UploadDocModel(String path, boolean isAnim, int nowState) {
            this.path = path;
            this.isAnim = isAnim;
            this.nowState = nowState;
        }
    }
}
