/*
 * Hosts two tabs, ClassFragment and MeFragment, in a FragmentTabHost that places them in
 * R.id.frame. The tabs are built from three parallel arrays indexed together. Each title serves as
 * the tab tag, and the code later looks up the first tab's fragment by that same title. Switching
 * to the first tab reloads its fragment when pChild is null, and other classes can switch tabs or
 * force that reload through the public methods.
 */
package com.telsalio.patriarch.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalio.patriarch.R;
import com.telsalio.patriarch.fragment.ClassFragment;
import com.telsalio.patriarch.fragment.MeFragment;
import com.hy.core.base.IActivity;
import com.hy.core.util.SystemUtils;
import com.hy.core.view.FragmentTabHost;

public class MainActivity extends AppCompatActivity implements IActivity, TabHost.OnTabChangeListener {

    FragmentTabHost mTabHost;

    /**
     * The three arrays must keep the same length and order, because index i gives the fragment,
     * icon and title of tab i.
     */
    Class[] mFragmentArray = {ClassFragment.class, MeFragment.class};
    int[] mIconArray = {R.drawable.ic_app_class, R.drawable.ic_app_me};
    String[] mTitleArray = {"课表", "我"};

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public boolean displayBackMenu() {
        return false;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        SystemUtils.setStatusBarTextColor(getWindow(), true);

        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.frame);

        for (int i = 0, len = mFragmentArray.length; i < len; i++) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(mTitleArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(spec, mFragmentArray[i], null);
        }
        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    public void load(boolean silence) {
    }

    @Override
    public void onTabChanged(String s) {
        if (mTitleArray[0].equals(s)) {
            ClassFragment cf = (ClassFragment) getSupportFragmentManager().findFragmentByTag(mTitleArray[0]);
            if (cf != null) {
                // The reload runs only when pChild is null. If no fragment is found under the tag
                // yet, nothing happens.
                if (cf.pChild == null) {
                    cf.load(true);
                }
            }
        }
    }

    private View getTabItemView(int i) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.view_app_tab, null);
        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(mIconArray[i]);
        TextView title = view.findViewById(R.id.text_title);
        title.setText(mTitleArray[i]);
        return view;
    }

    public void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    public boolean pNoChildFirst;
    /**
     * Unlike onTabChanged, this reloads the first tab's fragment whatever pChild holds, and does
     * nothing if that fragment is not found.
     */
    public void load() {
        ClassFragment cf = (ClassFragment) getSupportFragmentManager().findFragmentByTag(mTitleArray[0]);
        if (cf != null) {
            cf.load(true);
        }
    }
}
