/*
 * Start activity that hands creation and teardown to the VLViewStartActivity helpers and stops the
 * menu BGM each time its window gains focus.
 */
package com.renralia.g.hatsu.en;

import android.os.Bundle;

import com.renralia.activity.VLViewStartActivity;
import com.renralia.api.ApiMediaMgr;

public class ViewStart extends VLViewStartActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}

	@Override
	protected void windowFocus( boolean hasFocus ) {
		if( hasFocus ) {
			ApiMediaMgr.stopMenuModeBGM();
		}
	
	}
}
