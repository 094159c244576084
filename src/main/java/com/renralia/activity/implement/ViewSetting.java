/*
 * Settings screen whose behaviour comes from VLViewSettingActivity; this class supplies only the
 * view_dl_menu_setting layout and routes create and destroy to initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewSettingActivity;
import com.renralia.g.hatsu.en.R;

/**
 * 設定画面クラス
 */
public class ViewSetting extends VLViewSettingActivity {

    @Override
    public void create(Bundle bundle) {
        initActivity();
    }
    
    @Override
    public void destroy() {
        finishActivity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dl_menu_setting;
    }

}
