package com.telsalio.patriarch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hy.core.base.IActivity;
import com.hy.core.base.IFragment;
import com.hy.core.net.RetrofitUtils;

/**
 * Joins the parts: points the API client at the server setting, and drives every IActivity
 * (content view, up arrow, init, load(false)) and every IFragment (init, load(true) once its view
 * is made) through lifecycle callbacks.
 */
public class App extends Application {

    /** System property that overrides R.string.server_url. */
    public static final String SERVER_URL = "server.url";

    private static final String BACK_MENU_TAG = "back_menu";

    @Override
    public void onCreate() {
        super.onCreate();
        String url = System.getProperty(SERVER_URL);
        RetrofitUtils.setBaseUrl(TextUtils.isEmpty(url) ? getString(R.string.server_url) : url);
        registerActivityLifecycleCallbacks(new ActivityCallbacks());
    }

    private static class ActivityCallbacks implements ActivityLifecycleCallbacks {

        private final FragmentManager.FragmentLifecycleCallbacks mFragmentCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                if (f instanceof IFragment) {
                    ((IFragment) f).init(v, savedInstanceState);
                    ((IFragment) f).load(true);
                }
            }
        };

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Runs inside the activity's super.onCreate, before any fragment view is made.
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(mFragmentCallbacks, true);
            }
            if (!(activity instanceof IActivity)) return;
            IActivity iActivity = (IActivity) activity;
            activity.setContentView(iActivity.getContentView());
            if (iActivity.displayBackMenu() && activity instanceof AppCompatActivity) {
                showBackMenu((AppCompatActivity) activity);
            }
            iActivity.init(savedInstanceState);
            iActivity.load(false);
        }

        /**
         * Shows the up arrow. AppCompat hands the arrow's click to onOptionsItemSelected of the
         * activity and then of its fragments, so a view-less fragment answers it by finishing.
         */
        private void showBackMenu(AppCompatActivity activity) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
            FragmentManager fm = activity.getSupportFragmentManager();
            // After a re-creation the fragment manager has restored it already.
            if (fm.findFragmentByTag(BACK_MENU_TAG) == null) {
                fm.beginTransaction().add(new BackMenuFragment(), BACK_MENU_TAG).commitNow();
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }

    /** Finishes its activity when the action bar's up arrow is pressed. */
    public static class BackMenuFragment extends Fragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(@NonNull MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                requireActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }
}
