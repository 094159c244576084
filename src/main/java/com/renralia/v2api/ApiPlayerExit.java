/*
 * Ends the game view. It may first show a review dialog, then passes the next-screen data from
 * ApiGameData to the activity and navigates. jumpReview either shows the dialog, whose two buttons
 * both end in judgeNextAction, or calls judgeNextAction directly.
 */
package com.renralia.v2api;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renralia.activity.VLViewV2PlayActivity;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.function.FuncReviewPopup;
import com.renralia.g.define.define;

/**
 * ゲーム終了時の処理
 * 
 */
public class ApiPlayerExit {
	
	/* 定数宣言 */
	private static final int GO_TO_TOP = 1;
	
	/* 関数宣言 */
	
	public void jumpReview() {
		// When the popup is due, it records that it was shown before displaying it.
		if(FuncReviewPopup.isShowPopup(ApiPackageMgr.getMainView().activity)) {
			FuncReviewPopup.saveReviewPopupCount(ApiPackageMgr.getMainView().activity);
			
			ApiCreateDialog.showTwoButtonDialog(ApiPackageMgr.getMainView().activity, 
					define.REVIEW_POPUP_MSG, define.COMMON_YES, 
					define.COMMON_NO, new ReviewDialogOnClickListener());
		} else {
			judgeNextAction();
		}

	}
	/**
	 * @brief : gameViewプロセスの終了
	 * 			遷移先の情報をActivityに設定して画面遷移する
	 */
	public void judgeNextAction() {
		// Copies the ApiGameData fields to the activity and then calls navigateActivity, so every
		// setter runs before navigation.
		VLViewV2PlayActivity activity = ApiPackageMgr.getMainView().activity;

		//ステータスコード取得
		int viewId = ApiGameData.return_view_id;
		// Example: a return_view_id of 0 or -1 becomes 1, while 3 passes through unchanged.
		if (viewId <= GO_TO_TOP) {
			// viewIdが1以下になっているものは0のものと同じとし、1に強制変換する
			viewId = Integer.parseInt("1");
		}
		
		activity.setReturnViewId(viewId);
		activity.setNextSeasonId(ApiGameData.next_season_id);
		activity.setNextGenreId(ApiGameData.next_genre_id);
		activity.setNextGStoryTypeId(ApiGameData.gstory_type_id);
		activity.setFreePlayEndFlag(ApiGameData.free_play_end_flag);
		activity.setNextFreePlayFlag(ApiGameData.next_free_play_flag);
		activity.setClearFlag(ApiGameData.scenario_clear_flag);
		activity.navigateActivity();
	}
	
	/**
	 * レビュー催促ダイアログの押下時の動作
	 *
	 */
	private class ReviewDialogOnClickListener extends ApiDialogClickListener {
		
		@Override
		protected void clickPositive(DialogInterface dialog, int which) {
			// Opens a fixed store page in a new task and then continues to the next screen, just
			// as the negative button does.
			Intent i = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en"));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ApiPackageMgr.getMainView().activity.startActivity(i);
			judgeNextAction();
		}

		@Override
		protected void clickNegative(DialogInterface dialog, int which) {
			judgeNextAction();
		}
	}

}
