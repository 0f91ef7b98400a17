package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.global.RouterListener;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A room window. The router comes from a RouterListener context, the root view from
 * onCreateView, and the window registers itself with the room, which tells it the room status.
 */
public abstract class BaseWindow implements IWindow {

    protected Context context;
    protected View view;
    protected IRouter iRouter;
    protected CompositeDisposable compositeDisposable;
    /**
     * Finds views under the root: $.id(R.id.x).text("..").
     */
    protected ViewQuery $;
    private BasePresenter basePresenter;
    private boolean destroyed;

    public BaseWindow(Context context) {
        this.context = context;
        compositeDisposable = new CompositeDisposable();
        if (context instanceof RouterListener) {
            iRouter = ((RouterListener) context).getRouter();
        }
        view = onCreateView(context);
        $ = new ViewQuery(view);
        view.setOnTouchListener(this::onTouchEvent);
        if (context instanceof RouterListener) {
            ((RouterListener) context).addWindow(this);
        }
    }

    protected abstract View onCreateView(Context context);

    @Override
    public View getView() {
        return view;
    }

    /**
     * Touches on the root view pass here first; returning false lets the view handle them.
     */
    protected boolean onTouchEvent(View v, MotionEvent event) {
        return false;
    }

    /**
     * Returns whether the window takes the change, which it does until it is destroyed.
     */
    @Override
    public boolean onRoomStatusChange(boolean isRoomActive) {
        return !destroyed;
    }

    /**
     * Hands the presenter the router and lets it subscribe. It is destroyed with the window.
     */
    protected void setBasePresenter(BasePresenter presenter) {
        basePresenter = presenter;
        presenter.setRouter(iRouter);
        presenter.subscribe();
    }

    protected void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        compositeDisposable.dispose();
        if (basePresenter != null) {
            basePresenter.destroy();
        }
        if (context instanceof RouterListener) {
            ((RouterListener) context).removeWindow(this);
        }
    }

    /**
     * View lookup under one root. id() picks the view the following calls act on; they do
     * nothing when no view has that id, except view(), which then returns null.
     */
    public static class ViewQuery {
        private final View root;
        private View current;

        ViewQuery(View root) {
            this.root = root;
        }

        public ViewQuery id(int id) {
            current = root.findViewById(id);
            return this;
        }

        public View view() {
            return current;
        }

        public ViewQuery clicked(View.OnClickListener listener) {
            if (current != null) {
                current.setOnClickListener(listener);
            }
            return this;
        }

        public ViewQuery visibility(int visibility) {
            if (current != null) {
                current.setVisibility(visibility);
            }
            return this;
        }

        public ViewQuery visible() {
            return visibility(View.VISIBLE);
        }

        public ViewQuery gone() {
            return visibility(View.GONE);
        }

        public ViewQuery text(CharSequence text) {
            if (current instanceof TextView) {
                ((TextView) current).setText(text);
            }
            return this;
        }

        public ViewQuery text(int stringRes) {
            if (current instanceof TextView) {
                ((TextView) current).setText(stringRes);
            }
            return this;
        }

        /**
         * Takes a colour resource.
         */
        public ViewQuery textColor(int colorRes) {
            if (current instanceof TextView) {
                ((TextView) current).setTextColor(ContextCompat.getColor(current.getContext(), colorRes));
            }
            return this;
        }
    }
}
