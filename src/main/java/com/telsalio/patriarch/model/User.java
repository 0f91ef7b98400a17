/*
 * Login result holding the request token, its expiry, the phone-bind flag and the bind key. Every
 * field is marked @Expose for Gson.
 */
package com.telsalio.patriarch.model;

import com.google.gson.annotations.Expose;

public class User {

    //请求token
    @Expose
    public String token;
    //token到期时间
    @Expose
    public String expire;
    //是否绑定手机
    @Expose
    public boolean bind;
    //绑定Key
    @Expose
    public String bindKey;

}
