package com.telsalio.patriarch.model;

public class Child {
    //学生中文姓名
    public String nameCh;
    //学生所在国际级英文姓名
    public String nameEng;
    //学生Id
    public String childId;
    //头像地址
    public String avatarUrl;
    //生日
    public String birthday;
    //性别
    public String sex;
    //当前孩子(1)，非当前孩子(0)
    public String currentChild;
    //学段名称
    public String learnCycle;
}
