// Stand-in for the base library com.hy.core (not served): a fragment driven once its view is made.
package com.hy.core.base;

import android.os.Bundle;
import android.view.View;

public interface IFragment {

    void init(View view, Bundle savedInstanceState);

    void load(boolean request);
}
