/*
 * Keeps one static MainView so other classes can reach it; getMainView returns null until
 * setMainView has run.
 */
package com.renralia.v2api;

import com.renralia.v2view.MainView;

/**
 * 同一パッケージ内の変数やクラスなどを保持する変数
 * どうしてもMainView内の情報を取得する必要がある際に用いる
 *
 */
public class ApiPackageMgr {
	private static MainView mainView;
	
	public static MainView getMainView() {
		return mainView;
	}
	public static void setMainView(MainView mainView) {
		ApiPackageMgr.mainView = mainView;
	}
}
