/*
 * Declares the status bar's view and presenter pair: the presenter turns exit, help and settings
 * clicks into actions and pushes the class title and the uplink and downlink loss rates, each with
 * a quality grade, to the view, which can also reset them.
 */
package com.baijiayun.groupclassui.window.status;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.base.BaseView;
import com.baijiayun.livecore.context.LPConstants;

public interface StatusBarContract {
    interface View extends BaseView<Presenter> {
        void showDownLinkLossRate(double rate, LPConstants.MediaNetworkQuality networkQuality);
        void showUpLinkLossRate(double rate, LPConstants.MediaNetworkQuality networkQuality);

        void showClassName(String name);

        void showResetLinkRate();
    }

    interface Presenter extends BasePresenter {
        /**
         * 退出
         */
        void exit();

        /**
         * 求助
         */
        void help();

        /**
         * 显示设置窗口
         */
        void setting();
    }
}
