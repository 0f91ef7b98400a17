// Stand-in for the room SDK's constants (only the values this project uses).
package com.baijiayun.livecore.context;

public class LPConstants {

    public enum LPDeployType {
        Product
    }

    public enum LPResolutionType {
        LOW, HIGH
    }

    public enum LPUserType {
        Student, Teacher, Assistant, Visitor
    }

    /**
     * DEFAULT and ONEONONE are the templates the code tells apart; GALLERY stands for any other one.
     */
    public enum SmallClassTemplateType {
        DEFAULT, ONEONONE, GALLERY
    }

    public enum MediaNetworkQuality {
        EXCELLENT, GOOD, BAD, TERRIBLE
    }

    /**
     * The nine shapes the toolbar has icons for.
     */
    public enum ShapeType {
        StraightLine, Oval, Rect, Arrow, Triangle, RectSolid, OvalSolid, TriangleSolid, DoubleArrow
    }
}
