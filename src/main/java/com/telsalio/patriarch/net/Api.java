package com.telsalio.patriarch.net;

import com.telsalio.patriarch.model.Child;
import com.telsalio.patriarch.model.Clazz;
import com.telsalio.patriarch.model.Paging;
import com.telsalio.patriarch.model.Room;
import com.telsalio.patriarch.model.User;
import com.telsalio.patriarch.model.Version;
import com.hy.core.model.Result;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    /**
     * 检测更新
     * @param currentVersion
     * @return
     */
    @GET("tool/update_version_check")
    Call<Result<Version>> updateVersion(@Query("currentVersion") String currentVersion);

    /**
     * 获取验证码(登录)
     * @param map
     * @return
     */
    @POST("account/send_sms_for_login_with_phone")
    Call<Result<Object>> loginCode(@Body Map map);

    /**
     * 通过手机号登录
     * @param map
     * @return
     */
    @POST("account/login_with_phone")
    Call<Result<User>> loginForPhone(@Body Map map);

    /**
     * 通过微信登录
     * @param map
     * @return
     */
    @POST("account/login_with_wechat")
    Call<Result<User>> loginForWX(@Body Map map);

    /**
     * 获取验证码(绑定手机)
     * @param map
     * @return
     */
    @POST("account/send_sms_for_bind_phone")
    Call<Result<Object>> bindCode(@Body Map map);

    /**
     * 绑定手机
     * @param map
     * @return
     */
    @POST("account/bind_phone")
    Call<Result<User>> bindPhone(@Body Map map);


    /**
     * 获取当前孩子的信息
     * @param token
     * @return
     */
    @GET("child/get_current")
    Call<Result<Child>> getCurrentChild(@Header("token") String token);

    /**
     * 查询孩子列表
     * @param token
     * @return
     */
    @GET("child/get_list")
    Call<Result<Paging<Child>>> getChildList(@Header("token") String token);

    /**
     * 设置当前孩子
     * @param token
     * @param map
     * @return
     */
    @POST("child/set_current")
    Call<Result<Object>> setCurrent(@Header("token") String token, @Body Map map);

    /**
     * 查看今日上课列表
     * @param token
     * @return
     */
    @GET("class_schedule/get_class_scheduled_today")
    Call<Result<Paging<Clazz>>> getClassList(@Header("token") String token, @Query("childId") String childId);

    /**
     * 直播/点播
     * @param token
     * @return
     */
    @POST("online_room/enter")
    Call<Result<Room>> liveStreaming(@Header("token") String token, @Body Map map);

    /**
     * 选择性获取录播地址
     * @param token
     * @return
     */
    @POST("online_video/get_play_token")
    Call<Result<Room>> selectLive(@Header("token") String token, @Body Map map);

    /**
     * 获取回放信息
     * @param token
     * @return
     */
    @POST("online_room/get_playback_token")
    Call<Result<Room>> relive(@Header("token") String token, @Body Map map);

}
