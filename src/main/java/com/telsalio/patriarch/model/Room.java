package com.telsalio.patriarch.model;

public class Room {
    //房间ID
    public String onlineRoomId;
    //加密码
    public String secretCode;
    //视频Id
    public String videoId;
    //私有云代码
    public String privateDomain;

    //观看鉴权TOKEN
    public String token;

    //消息组号
    public String teamMode;
}
