package com.telsalio.patriarch.model;

public class Version {

    //是否需要更新 boolean
    public boolean needUpdate;
    //是否需要强制更新
    public boolean forceUpdate;
    //更新文案
    public String suggestMsg;
    //apk下载地址
    public String apkResourceUrl;

}
