/*
 * Builds the settings panel: a rounded, shadowed card whose close icon hides the panel through the
 * router and whose mirror switch asks the live room to turn mirror mode on or off. The switch
 * starts from the state passed in by the caller.
 */
package com.baijiayun.groupclassui.window.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.drawable.DrawableBuilder;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.util.ShadowUtil;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.BaseWindow;

public class SettingWindow extends BaseWindow {

    public SettingWindow(Context context, boolean saveState) {
        super(context);
        // The close icon publishes false on the SettingWindow subject. The mirror switch is
        // checked to saveState before its listener is attached, so that first check sends no
        // request; later toggles call requestMirrorMode with 1 when checked and 0 when unchecked.
        $.id(R.id.setting_close_iv).clicked(view -> iRouter.getSubjectByKey(EventKey.SettingWindow).onNext(false));
        ((Switch) $.id(R.id.setting_mirror_switch).view()).setChecked(saveState);
        ((Switch) $.id(R.id.setting_mirror_switch).view()).setOnCheckedChangeListener((buttonView, isChecked) -> iRouter.getLiveRoom().requestMirrorMode(isChecked ? 1 : 0));
    }

    @Override
    protected View onCreateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.bjy_group_setting, null);
        // The background uses the theme's window color with the shared dialog corner radius.
        view.setBackground(
                new DrawableBuilder()
                        .solidColor(Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_base_window_bg_color))
                        .cornerRadius(context.getResources().getDimensionPixelSize(R.dimen.bjysc_common_dialog_bg_radius))
                        .build()
        );
        ShadowUtil.setViewBoundShadow(view);
        return view;
    }
}
