/*
 * Wraps the Retrofit Api interface so callers pass plain arguments instead of request maps and
 * headers. Each method puts its arguments into a string-to-string body map or a query, adds the
 * stored login token where the endpoint takes one, and enqueues the call, so the result arrives
 * only through the given callback. The child, class and room methods read the token from
 * SharedUtils on every call, so a login saved or removed between calls takes effect without
 * rebuilding this object. The version, login and SMS code calls send no token.
 */
package com.telsalio.patriarch.net;

import android.content.Context;
import android.text.TextUtils;

import com.telsalio.patriarch.model.Child;
import com.telsalio.patriarch.model.Clazz;
import com.telsalio.patriarch.model.Paging;
import com.telsalio.patriarch.model.Room;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.model.Version;
import com.telsalio.patriarch.util.SharedUtils;
import com.hy.core.model.Result;
import com.hy.core.net.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;

public class ApiUtils {

    private Context mContext;
    private Api mApi;

    public ApiUtils(Context context) {
        mContext = context;
        mApi = RetrofitUtils.newInstance(Api.class);
    }

    /**
     * Returns the saved token, or an empty string when none is stored, so the token header always
     * gets a non-null value. After a 40001 reply HintCallback clears the user, and from then on
     * this returns the empty string.
     */
    private String getToken() {
        String token = SharedUtils.getUser(mContext).token;
        return TextUtils.isEmpty(token) ? "" : token;
    }

    public void updateVersion(String currentVersion, Callback<Result<Version>> callback) {
        mApi.updateVersion(currentVersion).enqueue(callback);
    }

    public void loginCode(String phone, Callback<Result<Object>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        mApi.loginCode(map).enqueue(callback);
    }

    public void loginForPhone(String phone, String code, Callback<Result<User>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        mApi.loginForPhone(map).enqueue(callback);
    }

    public void loginForWX(String code, Callback<Result<User>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        mApi.loginForWX(map).enqueue(callback);
    }

    public void bindCode(String phone, Callback<Result<Object>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        mApi.bindCode(map).enqueue(callback);
    }

    /**
     * Sends the bind key, phone and SMS code together in one body. The code is the one requested
     * for that phone through bindCode.
     */
    public void bindPhone(String bindKey, String phone, String code, Callback<Result<User>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("bindKey", bindKey);
        map.put("phone", phone);
        map.put("code", code);
        mApi.bindPhone(map).enqueue(callback);
    }

    public void getCurrentChild(Callback<Result<Child>> callback) {
        mApi.getCurrentChild(getToken()).enqueue(callback);
    }

    public void getChildList(Callback<Result<Paging<Child>>> callback) {
        mApi.getChildList(getToken()).enqueue(callback);
    }

    public void setCurrent(String childId, Callback<Result<Object>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("childId", childId);
        mApi.setCurrent(getToken(), map).enqueue(callback);
    }

    /**
     * childId goes in the query string rather than a body because this endpoint is a GET.
     */
    public void getClassList(String childId, Callback<Result<Paging<Clazz>>> callback) {
        mApi.getClassList(getToken(), childId).enqueue(callback);
    }

    /**
     * liveStreaming, selectLive and relive send the same childId and classId body and differ only
     * in the endpoint they call. Each returns a Room.
     */
    public void liveStreaming(String childId, String classId, Callback<Result<Room>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("childId", childId);
        map.put("classId", classId);
        mApi.liveStreaming(getToken(), map).enqueue(callback);
    }

    public void selectLive(String childId, String classId, Callback<Result<Room>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("childId", childId);
        map.put("classId", classId);
        mApi.selectLive(getToken(), map).enqueue(callback);
    }

    public void relive(String childId, String classId, Callback<Result<Room>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("childId", childId);
        map.put("classId", classId);
        mApi.relive(getToken(), map).enqueue(callback);
    }

}
