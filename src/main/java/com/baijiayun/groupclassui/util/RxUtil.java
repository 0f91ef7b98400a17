package com.baijiayun.groupclassui.util;

import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.disposables.Disposable;

public class RxUtil {
    /**
     * Disposes the subscription unless it is null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        LPRxUtils.dispose(disposable);
    }
}
