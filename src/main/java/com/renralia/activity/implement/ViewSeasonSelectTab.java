/*
 * Season selection screen that reuses its base class's setup and, after each initial draw and each
 * redraw, disables the buttons in imageButton slots 3 and 4 according to the current season id.
 */
package com.renralia.activity.implement;

import android.os.Bundle;
import android.view.View;

import com.renralia.activity.VLViewSeasonSelectActivity;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.hatsu.en.R;

/**
 * シーズン選択画面クラス
 */
public class ViewSeasonSelectTab extends VLViewSeasonSelectActivity {
    
    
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
        return R.layout.view_dl_menu_story_choice;
    }
 
    @Override
    protected void initScreenDrawable() {
        // 各シーズンタブ設定
        super.initScreenDrawable();
        // Runs after the superclass drawing, so it acts on the state the superclass leaves in
        // slots 3 and 4.
        settingImageButton();

    }
    
    @Override
    protected void changeScreenDrawable() {
        // 各シーズンタブ設定
        super.changeScreenDrawable();
        settingImageButton();

    }

    
    /**
     * 選択中のシーズンに応じて、使わないボタンを無効化して非表示にする。
     */
    private void settingImageButton() {
        // Season 4 hides slot 3 with GONE, which also removes its space. Season 1 leaves both
        // slots as they are. Any other id makes slots 3 and 4 INVISIBLE, keeping their space, and
        // also runs cleanupView on slot 4.
        final int season = getNowSeasonId();
        if (season == 4) {
            imageButton[3].setOnClickListener(null);
            imageButton[3].setOnTouchListener(null);
            imageButton[3].setVisibility(View.GONE);
        } else if (season != 1) {
            imageButton[4].setOnClickListener(null);
            imageButton[4].setOnTouchListener(null);
            imageButton[4].setVisibility(View.INVISIBLE);
            
            imageButton[3].setOnClickListener(null);
            imageButton[3].setOnTouchListener(null);
            imageButton[3].setVisibility(View.INVISIBLE);
            ApiUtility.cleanupView(imageButton[4]);
        }
    }

}
