package com.zalvavo.pms.activity.Celiang;

import android.app.Activity;
import android.os.Bundle;

import com.zalvavo.pms.view.HelpView;

/**
 * 页面基类：依次调用 setView、findViews、setListener
 */
public abstract class ParentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        findViews();
        setListener();
    }

    /**
     * 页面布局外加可拖动的帮助按钮，帮助页本身除外
     */
    @Override
    public void setContentView(int layoutResID) {
        if (this instanceof HelperActivity) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(new HelpView(this, layoutResID, getClass().getSimpleName(), getTitle().toString()));
        }
    }

    public abstract void setView();

    public abstract void findViews();

    public abstract void setListener();
}
