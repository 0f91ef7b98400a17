/*
 * Shows the status bar: class title, the larger of the uplink and downlink loss rates as a
 * percentage, and a colored quality label, plus exit, help and, for teachers or assistants,
 * settings buttons. It creates its own StatusBarPresenter, attaches it when the room reports class
 * start, and at class end destroys it and resets the readings. Each new loss reading updates its
 * stored direction, then redraws the label from whichever direction is currently worse.
 */
package com.baijiayun.groupclassui.window.status;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;

public class StatusBarWindow extends BaseWindow implements StatusBarContract.View {

    /**
     * Both directions are kept so the label can show the worse of the two, with its quality.
     */
    private double lastDownLossRate = 0;
    private double lastUpLossRate = 0;
    private LPConstants.MediaNetworkQuality lastDownQuality;
    private LPConstants.MediaNetworkQuality lastUpQuality;
    private StatusBarContract.Presenter presenter;
    public StatusBarWindow(Context context) {
        super(context);
        presenter = new StatusBarPresenter(this);

        // Only teachers and assistants get the settings button made visible and wired to the
        // presenter; other roles get no click handler here.
        if (iRouter.getLiveRoom().isTeacherOrAssistant()) {
            $.id(R.id.container_status_bar_setting).visible().clicked(view -> presenter.setting());
        }
        $.id(R.id.container_status_bar_close).clicked(view -> presenter.exit());
        $.id(R.id.container_status_bar_help).clicked(view -> presenter.help());

        // The class time container is hidden in this bar.
        $.id(R.id.container_status_bar_class_time).gone();
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.bjy_group_window_status_bar, null);
    }

    @Override
    public void setPresenter(StatusBarContract.Presenter presenter) {

    }

    @Override
    public void showDownLinkLossRate(double rate, LPConstants.MediaNetworkQuality mediaNetworkQuality) {
        lastDownLossRate = rate;
        lastDownQuality = mediaNetworkQuality;
        // The quality follows whichever direction has the higher rate; on a tie the new downlink
        // quality wins. Example: up 8 with GOOD and down 3 with EXCELLENT shows GOOD and 8%.
        updateNetworkStatusLabel(lastUpLossRate > lastDownLossRate ? lastUpQuality : mediaNetworkQuality);
    }

    @Override
    public void showUpLinkLossRate(double rate, LPConstants.MediaNetworkQuality mediaNetworkQuality) {
        lastUpLossRate = rate;
        lastUpQuality = mediaNetworkQuality;
        // Same rule from the uplink side: a tie goes to the new uplink quality.
        updateNetworkStatusLabel(lastDownLossRate > lastUpLossRate ? lastDownQuality : mediaNetworkQuality);
    }

    @Override
    public void showClassName(String name) {
        $.id(R.id.container_status_bar_class_name).text(name);
    }

    @Override
    public boolean onRoomStatusChange(boolean isClassStart) {
        // Presenter work happens only when the base class reports a change; the method itself
        // always returns true.
        if (super.onRoomStatusChange(isClassStart)){
            if(isClassStart){
                setBasePresenter(presenter);
            }else {
                if(presenter != null){
                    presenter.destroy();
                    // The presenter is destroyed first so no late sample overwrites the
                    // placeholders set by the reset.
                    showResetLinkRate();
                }
            }
        }
        return true;
    }

    @Override
    public void showResetLinkRate() {
        // Zeroing both rates keeps stale values from winning the worse-direction comparison after
        // sampling restarts.
        lastDownLossRate = lastUpLossRate = 0;
        $.id(R.id.container_status_bar_rate).text("--");
        $.id(R.id.container_status_bar_network_status).text("--");
        ((TextView)$.id(R.id.container_status_bar_network_status).view()).setTextColor(
                Utils.getColorFromThemeConfigByAttrId(context, R.attr.bjysc_base_window_main_text_color)
        );
    }

    private void updateNetworkStatusLabel(LPConstants.MediaNetworkQuality mediaNetworkQuality) {
        // The shown percentage is the larger rate truncated to an int, so 7.9 displays as 7%.
        $.id(R.id.container_status_bar_rate).text((int) Math.max(lastDownLossRate, lastUpLossRate) + "%");
        // 网络状态更新
        switch (mediaNetworkQuality) {
            case EXCELLENT:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_good)
                        .text(R.string.bjysc_net_good);
                break;
            case GOOD:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_normal)
                        .text(R.string.bjysc_net_normal);
                break;
            case BAD:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_bad)
                        .text(R.string.bjysc_net_bad);
                break;
            case TERRIBLE:
                $.id(R.id.container_status_bar_network_status)
                        .textColor(R.color.bjysc_net_terrible)
                        .text(R.string.bjysc_net_terrible);
                break;
            default:
                break;
        }
    }
}
