package com.baijiayun.groupclassui.base;

/**
 * A window that a presenter drives.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
