/*
 * Binds a list of `Clazz` items to rows of a recycler adapter. Each row shows the date, subject,
 * lesson, teaching mode, teacher avatar, teacher name and organization. The `grayLine` flag
 * switches the dot, date color and line color between a gray and a colored style. The join button
 * is shown or hidden from `onlineRoomButton`, and its clicks go to the adapter's child-click
 * listener.
 */
package com.telsalio.patriarch.adapter;

import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.model.Clazz;
import com.hy.core.util.ImageLoadUtils;

import java.util.List;

public class ClassAdapter extends BaseQuickAdapter<Clazz, BaseViewHolder> {

    public ClassAdapter(int layoutResId, @Nullable List<Clazz> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Clazz item) {
        // With `grayLine` true, the dot, date text and line all use the same gray color resource.
        helper.setImageResource(R.id.image_point, item.grayLine ?
                R.drawable.ic_point_gray :
                R.drawable.ic_point_blue);

        helper.setText(R.id.text_date, item.startTime);
        int colorDate = item.grayLine ?
                R.color.color_4d000000 :
                R.color.color_b3000000;
        helper.setTextColor(R.id.text_date, ContextCompat.getColor(mContext, colorDate));

        int colorBg = item.grayLine ?
                R.color.color_4d000000 :
                R.color.color_6A8EFE;
        helper.setBackgroundColor(R.id.view_line, ContextCompat.getColor(mContext, colorBg));

        helper.setText(R.id.text_class, item.subjectDesc);

        helper.setText(R.id.text_name, item.lessonName);

        helper.setText(R.id.text_mode, item.teachModeDesc);

        ImageLoadUtils.displayNormalImage(item.avatarUrl, helper.getView(R.id.image));

        helper.setText(R.id.text_teacher, item.teacherName);

        helper.setText(R.id.text_org, item.orgName);

        // Registers the button so taps reach the adapter's item-child click listener rather than
        // being handled here.
        helper.addOnClickListener(R.id.button_join);
        Button buttonJoin = helper.getView(R.id.button_join);
        // The button is hidden when there is no button data or its type is exactly "offline". Both
        // branches set visibility because recycled rows keep the state from their previous item.
        if (item.onlineRoomButton == null || ("offline").equals(item.onlineRoomButton.buttonType))
            buttonJoin.setVisibility(View.GONE);
        else {
            buttonJoin.setVisibility(View.VISIBLE);
            buttonJoin.setText("" + item.onlineRoomButton.buttonText);
            buttonJoin.setEnabled(item.onlineRoomButton.buttonEnable);
        }

    }
}
