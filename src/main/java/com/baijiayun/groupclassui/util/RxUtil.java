package com.baijiayun.groupclassui.util;

import io.reactivex.disposables.Disposable;

public class RxUtil {
    /**
     * Disposes the subscription unless it is null or already disposed.
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
