/*
 * Describes a class-entry button: its type code, whether it is enabled, and its label.
 */
package com.telsalio.patriarch.model;

public class RoomButton {
    //按钮类型:(0进入正式课,1进入试听课)
    public String buttonType;
    //是否可用
    public boolean buttonEnable;
    //按钮显示文案
    public String buttonText;

}
