/*
 * Abstract activity whose onCreate runs five subclass hooks in a fixed order, and which serves as
 * the click listener for its views.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * SDK 页面模板: onCreate 依次调用 getExtraParams、loadViewLayout、findViewById、setListener、processLogic。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks so each of them can use mContext.
        mContext = this;
        getExtraParams();
        // The layout is loaded before findViewById so that lookups find the views, and views are
        // bound before setListener uses them.
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    //读取Intent参数
    protected abstract void getExtraParams();

    //设置布局
    protected abstract void loadViewLayout();

    //绑定控件
    protected abstract void findViewById();

    //设置监听
    protected abstract void setListener();

    //业务逻辑
    protected abstract void processLogic();
}
