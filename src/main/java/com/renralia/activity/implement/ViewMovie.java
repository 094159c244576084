/*
 * Plugs the video layout into VLViewMovieActivity; create and destroy only forward to the base
 * class's initActivity and finishActivity.
 */
package com.renralia.activity.implement;

import android.os.Bundle;

import com.renralia.activity.VLViewMovieActivity;
import com.renralia.g.hatsu.en.R;

public class ViewMovie extends VLViewMovieActivity {

	@Override
	public void create(Bundle savedInstanceState) {
		initActivity();
	}

	@Override
	public void destroy() {
		finishActivity();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_dl_viewvideo;
	}
}
