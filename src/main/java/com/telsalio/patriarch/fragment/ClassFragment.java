/*
 * Shows the class list for the current child and opens the matching classroom screen for a tapped
 * class. init wires the views and listeners once. load then fetches the current child and, only
 * when it has a childId, fetches that child's classes; every outcome ends in the list, the empty
 * state or the error state. load stores the child in pChild and onItemChildClick stores the tapped
 * id in mClassId, and liveStreamingNet, selectLive and relive read both, so they rely on a
 * successful load and a prior tap. With no current child, load sets the activity's pNoChildFirst
 * flag and switches to tab 1.
 */
package com.telsalio.patriarch.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.live.ui.LiveSDKWithUI;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.videoplayer.ui.activity.VideoPlayActivity;
import com.baijiayun.videoplayer.ui.playback.PBRoomUI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.activity.MainActivity;
import com.telsalio.patriarch.adapter.ClassAdapter;
import com.telsalio.patriarch.model.Child;
import com.telsalio.patriarch.model.Clazz;
import com.telsalio.patriarch.model.Paging;
import com.telsalio.patriarch.model.Room;
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.hy.core.base.IFragment;
import com.hy.core.util.DialogUtils;
import com.hy.core.util.PermissionUtils;
import com.hy.core.util.ScreenUtils;
import com.hy.core.util.ToastUtils;
import com.hy.core.view.ItemDecoration;
import com.hy.core.view.RequestView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：课程
 */
public class ClassFragment extends Fragment implements IFragment, View.OnClickListener, OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Camera and microphone are both requested before a live room is entered; liveStreaming goes
     * on only when the check reports success for the whole set.
     */
    private static final String[] PERMISSION_LIST = {Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO};
    RequestView mRequestView;
    SmartRefreshLayout mRefreshView;
    RecyclerView mRecyclerView;
    /**
     * Banner shown only with loaded content; showEmpty and showError hide it, tapping image_delete
     * hides it, and every non-empty load shows it again.
     */
    LinearLayout mWXView;

    /**
     * Backing list handed to the adapter in init; it is cleared and refilled in place so the
     * adapter keeps reading the same list object.
     */
    List<Clazz> mList=new ArrayList<>();
    BaseQuickAdapter mAdapter;

    ApiUtils mApiUtils;
    MainActivity mMainActivity;
    //当前孩子
    public Child pChild;

    //课程外键
    String mClassId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class,container,false);
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; load later sets its pNoChildFirst flag
        // and switches its tab.
        mApiUtils=new ApiUtils(getContext());
        mMainActivity=(MainActivity)getActivity();

        mWXView=view.findViewById(R.id.linear_wx);
        view.findViewById(R.id.image_delete).setOnClickListener(this);

        mRequestView=view.findViewById(R.id.request);
        // Both the empty and the error retry call load(true), so the loading view covers the
        // screen again while the reload runs.
        mRequestView.setEmptyClick("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(true);
            }
        });
        mRequestView.setErrorClick("重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(true);
            }
        });

        mRefreshView=view.findViewById(R.id.refresh);
        // Load-more is off because the classes arrive in one request; only pull-to-refresh is
        // enabled, and it reaches onRefresh.
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(this);

        mRecyclerView=view.findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);//列表尺寸不随内容变化
        int margin= ScreenUtils.dp2px(getContext(),16);
        mRecyclerView.addItemDecoration(new ItemDecoration(0,0,0,margin,0));//添加分割线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));//设置线性布局管理器
        // Child-view clicks such as the join button reach onItemChildClick with the adapter
        // position, which indexes mList directly.
        mAdapter=new ClassAdapter(R.layout.item_class,mList);
        mAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void load(final boolean request) {
        // Pull-to-refresh calls this with false because its header already shows progress; only
        // explicit loads show the full-screen loading view.
        if(request){
            mRequestView.setVisibility(View.VISIBLE);
            mRequestView.setRequestType(RequestView.RequestType.LOADING);
        }

        mApiUtils.getCurrentChild(new DialogCallback<Child>(getContext(),false){
            @Override
            public void onResponse(Child model) {
                // A null child or a blank childId counts as no child: the empty state is shown,
                // pNoChildFirst is set so MeFragment can react, the activity moves to tab 1, and
                // no class list is requested.
                if(model==null||TextUtils.isEmpty(model.childId)){
                    showEmpty();
                    mMainActivity.pNoChildFirst=true;
                    mMainActivity.setCurrentTab(1);
                }else{
                    pChild=model;

                    // The class request is nested so that it runs only with a confirmed childId,
                    // which pChild keeps for the join actions.
                    mApiUtils.getClassList(pChild.childId, new DialogCallback<Paging<Clazz>>(getContext(),false) {
                        @Override
                        public void onResponse(Paging<Clazz> paging) {
                            // Null paging, null items and zero items all lead to the empty state;
                            // the old mList rows stay in the list but are hidden.
                            if (paging == null||paging.items==null||paging.items.size() <= 0) {
                                showEmpty();
                            } else {
                                //内容
                                mRefreshView.finishRefresh();
                                // Content state: banner and list visible, request view hidden, the
                                // reverse of showEmpty and showError.
                                mWXView.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.VISIBLE);
                                mRequestView.setVisibility(View.GONE);

                                // Replaced rather than appended, so a refresh that returns fewer
                                // classes drops the old rows; notifyDataSetChanged then redraws
                                // every row.
                                mList.clear();
                                mList.addAll(paging.items);
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failure in either request ends in the error state, and its retry
                            // starts again from the current-child request.
                            super.onFailure();
                            showError();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                showError();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_delete:{
                mWXView.setVisibility(View.GONE);
            }break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        load(false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // mClassId is set before the button type is checked, so each action below sends this row's
        // id together with pChild.childId.
        Clazz model=mList.get(position);
        mClassId=model.id;

        switch (view.getId()){
            case R.id.button_join:{
                // The button type from the server picks the action; any value other than these
                // three does nothing.
                if("record_20".equals(model.onlineRoomButton.buttonType)){
                    //录播
                    selectLive();
                }else if("live_20".equals(model.onlineRoomButton.buttonType)){
                    //直播
                    liveStreaming();
                }else if("live_40".equals(model.onlineRoomButton.buttonType)){
                    //回放
                    relive();
                }
            }break;
        }
    }

    /**
     * 直播
     */
    private void liveStreaming(){
        PermissionUtils.checkPermission(mMainActivity, PERMISSION_LIST, new PermissionUtils.OnPermissionListener() {
            @Override
            public void onPermissionResult(boolean success) {
                // The room request is made only when permission is granted; otherwise a dialog
                // names the camera and microphone access that is missing.
                if (success) {
                    //允许权限
                    liveStreamingNet();
                } else {
                    //禁止权限
                    DialogUtils.showPermissionDialog(mMainActivity,false,getString(R.string.app_name),"访问摄像头设备","访问麦克风设备");
                }
            }
        });
    }

    /**
     * 直播
     */
    private void liveStreamingNet(){
        // The response's teamMode picks the room UI: ONE_TO_ONE and TEAM_CLASS open the
        // interactive class UI, OPEN_CLASS opens the live UI, and any other value opens nothing.
        mApiUtils.liveStreaming(pChild.childId, mClassId, new DialogCallback<Room>(mMainActivity,true,false) {
            @Override
            public void onResponse(Room model) {
                if("ONE_TO_ONE".equals(model.teamMode)||"TEAM_CLASS".equals(model.teamMode)){
                    //小班、一对一
                    LiveSDK.customEnvironmentPrefix=model.privateDomain;
                    // These SDK settings are static, so they are assigned again for each room and
                    // the privateDomain of an earlier room is not kept.
                    LiveSDK.deployType= LPConstants.LPDeployType.Product;

                    //默认视频
                    InteractiveClassUI.setDefaultResolution(LPConstants.LPResolutionType.HIGH);
                    //进入房间
                    InteractiveClassUI.enterRoom(mMainActivity, model.secretCode, pChild.nameCh , pChild.avatarUrl,new InteractiveClassUI.InteractiveClassEnterRoomListener() {
                        @Override
                        public void onError(String s) {
                            // An enter failure only shows a toast; the fragment is left as it is.
                            ToastUtils.error(mContext, s);
                        }
                    });
                }else if("OPEN_CLASS".equals(model.teamMode)){
                    //公开课
                    LiveSDK.customEnvironmentPrefix=model.privateDomain;
                    LiveSDK.deployType= LPConstants.LPDeployType.Product;

                    LiveSDKWithUI.enterRoom(mContext, model.secretCode, pChild.nameCh , pChild.avatarUrl, new LiveSDKWithUI.LiveSDKEnterRoomListener() {
                        @Override
                        public void onError(String s) {
                            ToastUtils.error(mContext, s);
                        }
                    });
                }
            }
        });
    }

    /**
     * 录播
     */
    private void selectLive(){
        mApiUtils.selectLive(pChild.childId, mClassId, new DialogCallback<Room>(mMainActivity,true,false) {
            @Override
            public void onResponse(Room model) {
                Intent intent=new Intent(mMainActivity, VideoPlayActivity.class);
                // videoId arrives as a string and is parsed to a long for the player, with the
                // token and isOffline=false beside it.
                intent.putExtra("videoId", Long.parseLong(model.videoId));
                intent.putExtra("token", model.token);
                intent.putExtra("isOffline",false);
                startActivity(intent);
            }
        });
    }

    /**
     * 回放
     */
    private void relive(){
        mApiUtils.relive(pChild.childId, mClassId, new DialogCallback<Room>(mMainActivity,true,false) {
            @Override
            public void onResponse(Room model) {
                // Opens the playback room with the room id and token from the response; the other
                // arguments are the same fixed values for every class.
                PBRoomUI.enterPBRoom(mMainActivity, model.onlineRoomId, model.token, "-1", -1, null, new PBRoomUI.OnEnterPBRoomFailedListener() {
                    @Override
                    public void onEnterPBRoomFailed(String s) {
                        ToastUtils.error(mContext,s);
                    }
                });
            }
        });
    }

    /**
     * 空数据
     */
    private void showEmpty(){
        // Stops the refresh header, hides the banner and the list, and shows the empty view with
        // the 刷新 retry set in init.
        mRefreshView.finishRefresh();
        mWXView.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.GONE);
        mRequestView.setVisibility(View.VISIBLE);
        mRequestView.setRequestType(RequestView.RequestType.EMPTY);
    }

    /**
     * 网络错误
     */
    private void showError(){
        // Same as showEmpty except for the ERROR type, which shows the 重新加载 retry set in init.
        mRefreshView.finishRefresh();
        mWXView.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.GONE);
        mRequestView.setVisibility(View.VISIBLE);
        mRequestView.setRequestType(RequestView.RequestType.ERROR);
    }
}
