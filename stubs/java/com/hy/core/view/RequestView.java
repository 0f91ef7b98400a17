// Stand-in for the base library com.hy.core (not served): the loading / empty / error state of a list.
package com.hy.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestView extends FrameLayout {

    public enum RequestType {
        LOADING, EMPTY, ERROR
    }

    private final View mLoadingView;
    private final View mEmptyView;
    private final View mErrorView;
    private final Button mEmptyButton;
    private final Button mErrorButton;

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoadingView = state("加载中...", null);
        mEmptyButton = new Button(context);
        mEmptyView = state("暂无数据", mEmptyButton);
        mErrorButton = new Button(context);
        mErrorView = state("加载失败，请检查网络", mErrorButton);
        setRequestType(RequestType.LOADING);
    }

    private View state(String text, Button button) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        layout.addView(textView);
        if (button != null) {
            button.setVisibility(GONE);
            layout.addView(button);
        }
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setRequestType(RequestType type) {
        mLoadingView.setVisibility(type == RequestType.LOADING ? VISIBLE : GONE);
        mEmptyView.setVisibility(type == RequestType.EMPTY ? VISIBLE : GONE);
        mErrorView.setVisibility(type == RequestType.ERROR ? VISIBLE : GONE);
    }

    public void setEmptyClick(String text, OnClickListener listener) {
        setClick(mEmptyButton, text, listener);
    }

    public void setErrorClick(String text, OnClickListener listener) {
        setClick(mErrorButton, text, listener);
    }

    private static void setClick(Button button, String text, OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}
