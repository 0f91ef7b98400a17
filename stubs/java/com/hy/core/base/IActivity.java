// Stand-in for the base library com.hy.core (not served): an activity driven by the Application's lifecycle callbacks.
package com.hy.core.base;

import android.os.Bundle;

public interface IActivity {

    /** Layout set as the content view before init. */
    int getContentView();

    /** True when the action bar shows an up arrow that closes the screen. */
    boolean displayBackMenu();

    void init(Bundle savedInstanceState);

    void load(boolean silence);
}
