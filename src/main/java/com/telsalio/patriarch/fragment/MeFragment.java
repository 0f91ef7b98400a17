/*
 * Lists the account's children, lets the user make one of them current, and offers logout. init
 * wires the views once. load fetches the child list and shows the list, the empty state or the
 * error state. A tap on a row's frame_check makes that child current on the server, marks it in
 * mList and asks MainActivity to load again. Before fetching, load checks the activity's
 * pNoChildFirst flag, which ClassFragment sets when no current child exists. After confirmation,
 * logout removes the stored user, goes to login and finishes the activity.
 */
package com.telsalio.patriarch.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsalio.patriarch.R;
import com.telsalio.patriarch.activity.MainActivity;
import com.telsalio.patriarch.adapter.MeAdapter;
import com.telsalio.patriarch.model.Child;
import com.telsalio.patriarch.model.Paging;
import com.telsalio.patriarch.net.ApiUtils;
import com.telsalio.patriarch.net.DialogCallback;
import com.telsalio.patriarch.util.SharedUtils;
import com.telsalio.patriarch.util.SwitchUtils;
import com.hy.core.base.IFragment;
import com.hy.core.util.ScreenUtils;
import com.hy.core.view.ItemDecoration;
import com.hy.core.view.RequestView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的
 */
public class MeFragment extends Fragment implements IFragment, View.OnClickListener, OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener {
    RequestView mRequestView;
    SmartRefreshLayout mRefreshView;
    RecyclerView mRecyclerView;
    /**
     * Banner shown only with a non-empty list; hidden on empty, on error and by tapping
     * image_delete.
     */
    LinearLayout mWXView;

    /**
     * Backing list shared with MeAdapter; load refills it in place and onItemChildClick edits its
     * currentChild values in place.
     */
    List<Child> mList=new ArrayList<>();
    BaseQuickAdapter mAdapter;

    ApiUtils mApiUtils;
    MainActivity mMainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me,container,false);
    }

    @Override
    public void init(View view, Bundle savedInstanceState) {
        mApiUtils=new ApiUtils(getContext());
        // The cast requires MainActivity; load reads and clears its pNoChildFirst flag and
        // onItemChildClick calls its load.
        mMainActivity=(MainActivity)getActivity();

        mWXView=view.findViewById(R.id.linear_wx);
        view.findViewById(R.id.image_delete).setOnClickListener(this);
        view.findViewById(R.id.text_exit).setOnClickListener(this);

        mRequestView=view.findViewById(R.id.request);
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
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener(this);

        mRecyclerView=view.findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);//列表尺寸不随内容变化
        int margin= ScreenUtils.dp2px(getContext(),16);
        int marginBottom= ScreenUtils.dp2px(getContext(),10);
        mRecyclerView.addItemDecoration(new ItemDecoration(margin,margin,0,marginBottom,0));//添加分割线
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));//设置线性布局管理器
        mAdapter=new MeAdapter(R.layout.item_me,mList);
        mAdapter.setOnItemChildClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void load(final boolean request) {
        // On the first load after ClassFragment found no current child, and only while the list is
        // not already GONE, the empty state is shown with no request and the flag is cleared, so
        // the next retry or refresh fetches normally. If the list is already GONE, the flag stays
        // set and the request runs.
        if(mMainActivity.pNoChildFirst&&mRefreshView.getVisibility()!=View.GONE){
            mWXView.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.GONE);
            mRequestView.setVisibility(View.VISIBLE);
            mRequestView.setRequestType(RequestView.RequestType.EMPTY);

            mMainActivity.pNoChildFirst=false;

            return;
        }

        // Only explicit loads show the loading view; pull-to-refresh passes false.
        if(request){
            mRequestView.setVisibility(View.VISIBLE);
            mRequestView.setRequestType(RequestView.RequestType.LOADING);
        }

        mApiUtils.getChildList(new DialogCallback<Paging<Child>>(getContext(),false){
            @Override
            public void onResponse(Paging<Child> paging) {
                // Null paging, null items and zero children all show the empty state; the old
                // mList rows stay but are hidden.
                if(paging==null||paging.items==null||paging.items.size()<=0){
                    mWXView.setVisibility(View.GONE);

                    mRefreshView.setVisibility(View.GONE);
                    mRequestView.setVisibility(View.VISIBLE);
                    mRequestView.setRequestType(RequestView.RequestType.EMPTY);
                }else{
                    //内容
                    mWXView.setVisibility(View.VISIBLE);

                    mRefreshView.setVisibility(View.VISIBLE);
                    mRequestView.setVisibility(View.GONE);

                    // Refilled in place so the list reference held by the adapter stays the same.
                    mList.clear();
                    mList.addAll(paging.items);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // Request failure: the error view appears with the 重新加载 retry set in init.
                mWXView.setVisibility(View.GONE);

                mRefreshView.setVisibility(View.GONE);
                mRequestView.setVisibility(View.VISIBLE);
                mRequestView.setRequestType(RequestView.RequestType.ERROR);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The refresh header is stopped here, not in each branch; none of the branches
                // above call finishRefresh themselves.
                mRefreshView.finishRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_delete:{
                mWXView.setVisibility(View.GONE);
            }break;

            case R.id.text_exit:{
                // Logout runs only from the positive button; the negative button has no listener
                // and just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("您确定退出登录吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清除用户信息
                                SharedUtils.removeUser(getContext());
                                //跳转登录
                                SwitchUtils.toLogin(getContext());
                                // The activity is finished last, after getContext() has already
                                // been used to remove the user and switch to login.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
            }break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        load(false);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        // final so the callback below can mark this same list entry current after the server
        // accepts the change.
        final Child model=mList.get(position);

        switch (view.getId()){
            case R.id.frame_check:{
                //切换孩子
                if("1".equals(model.currentChild)){
                    return;
                }

                // A tap on the row that is already current ("1") returned above with no request.
                // On success every child is set to "0" and then this one to "1", so exactly one
                // row in mList is current; MainActivity.load is then called.
                mApiUtils.setCurrent(model.childId, new DialogCallback<Object>(getContext(),true,false) {
                    @Override
                    public void onResponse(Object object) {
                        for (Child child : mList) {
                            child.currentChild="0";
                        }
                        model.currentChild="1";
                        mAdapter.notifyDataSetChanged();

                        mMainActivity.load();
                    }
                });
            }break;
        }
    }
}
