// Stand-in for the base library com.hy.core (not served): hands on to androidx's FragmentTabHost.
package com.hy.core.view;

import android.content.Context;
import android.util.AttributeSet;

@SuppressWarnings("deprecation")
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
