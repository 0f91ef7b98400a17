package com.baijiayun.groupclassui.window.blackboard;

import com.baijiayun.groupclassui.container.ShapePaint;

/**
 * What the blackboard layer offers about its whiteboard window.
 */
public interface BlackboardListener {
    /**
     * percent: 0 top .. 1 bottom of the whiteboard.
     */
    void scrollTo(float percent);

    BlackImageWindow getBlackImageWindow();

    void setShapePaint(ShapePaint shapePaint);
}
