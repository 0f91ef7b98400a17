/*
 * Binds `Child` items to selectable cards. A child counts as the current one only when
 * `currentChild` equals "1". That single flag drives the card background, the "current" label, the
 * grade text color and the check state. Taps on the check frame go to the adapter's child-click
 * listener.
 */
package com.telsalio.patriarch.adapter;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.model.Child;
import com.hy.core.util.ImageLoadUtils;

import java.util.List;

public class MeAdapter extends BaseQuickAdapter<Child, BaseViewHolder> {

    public MeAdapter(int layoutResId, @Nullable List<Child> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Child item) {
        // Null or any value other than "1" is treated as not current.
        boolean checked = ("1").equals(item.currentChild);
        CardView card = helper.getView(R.id.card);
        card.setCardBackgroundColor(ContextCompat.getColor(mContext, checked ?
                R.color.color_E4EBFE :
                R.color.white));

        // Set on every bind so a recycled card does not keep the label from a previous child.
        helper.setVisible(R.id.text_current, checked);

        ImageLoadUtils.displayNormalImage(item.avatarUrl, helper.getView(R.id.image));

        helper.setText(R.id.text_name_ch, item.nameCh);

        helper.setText(R.id.text_name_en, item.nameEng);

        helper.setText(R.id.text_birthday, item.birthday);

        helper.setText(R.id.text_grade, item.learnCycle);
        int color = checked ?
                R.color.color_b3000000 :
                R.color.color_80000000;
        helper.setTextColor(R.id.text_grade, ContextCompat.getColor(mContext, color));

        helper.setChecked(R.id.check, checked);

        // The frame, not the check view itself, receives the registered child click.
        helper.addOnClickListener(R.id.frame_check);

    }
}
