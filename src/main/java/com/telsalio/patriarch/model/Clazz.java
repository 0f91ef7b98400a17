package com.telsalio.patriarch.model;

public class Clazz {
    //课程ID
    public String id;
    //开始时间
    public String startTime;
    //结束时间
    public String endTime;
    //课程名称
    public String lessonName;
    //老师name
    public String teacherName;
    //课程头像
    public String avatarUrl;
    //科目描述
    public String subjectDesc;
    //班级组号
    public String orgName;
    //上课模式
    public String teachModeDesc;
    //用于控制课程灰色线
    public boolean grayLine;
    //按钮展示信息
    public RoomButton onlineRoomButton;

}
