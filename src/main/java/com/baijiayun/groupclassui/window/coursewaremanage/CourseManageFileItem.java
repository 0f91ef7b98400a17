/*
 * Builds a horizontal row in code: a name that takes the remaining width, a state label, and four
 * action labels whose clicks go to one IOnItemClickListener. The DocModel overload of initDocModel
 * shows a room document with play and delete. The UploadDocModel overload shows an upload with its
 * state, and setFileState switches that state between waiting, translating and failed. Each init
 * method sets filePath and the visibility of every label it relies on, so a reused row is fully
 * reset by calling one of them.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import java.io.File;

/**
 * One row of the courseware list: a document (play, delete) or an upload (its state; when it
 * failed, re-upload and upload-as-normal; delete).
 */
public class CourseManageFileItem extends LinearLayout {

    public interface IOnItemClickListener {
        void onPlay();

        void onReUpload(String filePath);

        void onUploadByNormal();

        void onDelete(String filePath);
    }

    private final TextView nameView;
    private final TextView stateView;
    private final TextView playView;
    private final TextView reUploadView;
    private final TextView uploadNormalView;
    private final TextView deleteView;
    /**
     * May stay null; clicks are then ignored.
     */
    private IOnItemClickListener listener;
    /**
     * The file path of an upload row; null for a document row.
     */
    private String filePath;

    public CourseManageFileItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DisplayUtils.dip2px(context, 36));
        int padding = DisplayUtils.dip2px(context, 12);
        setPadding(padding, 0, padding, 0);

        nameView = newText(R.id.bjy_course_item_name, null, false);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Width 0 with weight 1 lets the name take whatever the state and action labels leave, so
        // those labels keep their full width.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        stateView = newText(R.id.bjy_course_item_state, null, false);
        addView(stateView);
        playView = newText(R.id.bjy_course_item_play, context.getString(R.string.bjy_course_item_play), true);
        addView(playView);
        reUploadView = newText(R.id.bjy_course_item_reupload, context.getString(R.string.bjy_course_item_reupload), true);
        addView(reUploadView);
        uploadNormalView = newText(R.id.bjy_course_item_upload_normal, context.getString(R.string.bjy_course_item_upload_normal), true);
        addView(uploadNormalView);
        deleteView = newText(R.id.bjy_course_item_delete, context.getString(R.string.bjy_course_item_delete), true);
        addView(deleteView);

        playView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPlay();
            }
        });
        reUploadView.setOnClickListener(v -> {
            if (listener != null) {
                // onReUpload and onDelete receive filePath, which is null for a document row.
                // onPlay and onUploadByNormal receive nothing, so the listener has to tie them to
                // the row it was set on.
                listener.onReUpload(filePath);
            }
        });
        uploadNormalView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUploadByNormal();
            }
        });
        deleteView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete(filePath);
            }
        });
    }

    private TextView newText(int id, String text, boolean action) {
        TextView textView = new TextView(getContext());
        textView.setId(id);
        textView.setText(text);
        textView.setTextSize(13);
        // Action labels take the product colour attribute and the other labels the main text
        // colour; a theme without the attribute yields 0, a fully transparent colour.
        textView.setTextColor(Utils.getColorFromThemeConfigByAttrId(getContext(),
                action ? R.attr.bjysc_live_product_color : R.attr.bjysc_base_window_main_text_color));
        int padding = DisplayUtils.dip2px(getContext(), 6);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * A document of the room: its name (with its type) and the play and delete actions.
     */
    public void initDocModel(LPDocListViewModel.DocModel docModel) {
        // Clearing the path makes delete report null when this row was showing an upload before
        // being reused.
        filePath = null;
        String name = docModel.name == null ? "" : docModel.name;
        // The extension is appended only when it is missing; for example, name "intro" with ext
        // ".pdf" becomes "intro.pdf", "intro.pdf" stays as it is, and a null name shows just
        // ".pdf".
        if (docModel.ext != null && !name.endsWith(docModel.ext)) {
            name += docModel.ext;
        }
        nameView.setText(name);
        stateView.setVisibility(GONE);
        playView.setVisibility(VISIBLE);
        reUploadView.setVisibility(GONE);
        uploadNormalView.setVisibility(GONE);
        deleteView.setVisibility(VISIBLE);
    }

    /**
     * An upload: the file name and its state; a failed translation shows the error model's message.
     */
    void initDocModel(CourseManageWindow.UploadDocModel uploadDocModel) {
        filePath = uploadDocModel.path;
        nameView.setText(new File(uploadDocModel.path).getName());
        playView.setVisibility(GONE);
        deleteView.setVisibility(VISIBLE);
        // The state is set first so a translation error message can replace the generic failed
        // text.
        setFileState(uploadDocModel.nowState);
        // The message is shown only for state -1 with a non-empty message; otherwise the generic
        // label from setFileState stays.
        if (uploadDocModel.nowState == -1 && uploadDocModel.errorModel != null
                && !TextUtils.isEmpty(uploadDocModel.errorModel.message)) {
            stateView.setText(uploadDocModel.errorModel.message);
        }
    }

    /**
     * 1 waiting, 2 translating, -1 failed (with re-upload and upload-as-normal).
     */
    public void setFileState(int state) {
        int text;
        switch (state) {
            case 1:
                text = R.string.bjy_course_item_waiting;
                break;
            case 2:
                text = R.string.bjy_course_item_translating;
                break;
            // Any other state, such as 0 or 3, also shows the failed text, but the re-upload and
            // upload-as-normal actions appear only for -1.
            default:
                text = R.string.bjy_course_item_failed;
                break;
        }
        stateView.setText(text);
        stateView.setVisibility(VISIBLE);
        boolean failed = state == -1;
        reUploadView.setVisibility(failed ? VISIBLE : GONE);
        uploadNormalView.setVisibility(failed ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        this.listener = listener;
    }
}
