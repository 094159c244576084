/*
 * Maps each screen of the app to the Activity class that implements it, so callers build
 * navigation Intents by constant instead of naming classes directly. Each constant overrides the
 * abstract getViewClass, and the shared getIntent wraps that class in an explicit Intent for the
 * given Context. Most constants return a fixed class. UNITY, MAIL_RESIST and MAIL_RESIST_PREREAD
 * choose their class on every call, from FuncV2Player flags or define.LANGUAGE, so the screen
 * launched follows whatever those static values hold when the Intent is built. Callers such as the
 * mail registration screens start the returned Intent and then finish themselves.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renralia.activity.implement.View5RocksControl;
import com.renralia.activity.implement.ViewAlbumExtra;
import com.renralia.activity.implement.ViewAlbumSeason;
import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHelp;
import com.renralia.activity.implement.ViewMailResist;
import com.renralia.activity.implement.ViewMailResistEn;
import com.renralia.activity.implement.ViewMailResistPreread;
import com.renralia.activity.implement.ViewMailResistPrereadEn;
import com.renralia.activity.implement.ViewMenuFaq;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.activity.implement.ViewNameResist;
import com.renralia.activity.implement.ViewNameResistCompleate;
import com.renralia.activity.implement.ViewSeasonSelectTab;
import com.renralia.activity.implement.ViewSetting;
import com.renralia.activity.implement.ViewStoryIntroductionExtra;
import com.renralia.activity.implement.ViewStoryIntroductionSeason;
import com.renralia.activity.implement.ViewStoryIntroductionSetItem;
import com.renralia.activity.implement.ViewStorySelectExtra;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.activity.implement.ViewTOPFirst;
import com.renralia.activity.implement.ViewTOPMultiBanner;
import com.renralia.activity.implement.ViewTitle;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.activity.implement.ViewWebContinue;
import com.renralia.activity.implement.ViewWebExplainPlaying;
import com.renralia.activity.implement.ViewWebFullView;
import com.renralia.activity.implement.ViewWebInquire;
import com.renralia.activity.implement.ViewWebInvitation;
import com.renralia.activity.implement.ViewWebMaintenance;
import com.renralia.activity.implement.ViewWebOtherFaq;
import com.renralia.activity.implement.ViewWebPersonalInfo;
import com.renralia.activity.implement.ViewWebStillList;
import com.renralia.activity.implement.ViewWebStillListExtra;
import com.renralia.activity.implement.ViewWebTransfer;
import com.renralia.activity.implement.ViewWebTranslationReview;
import com.renralia.api.billing.BillingMain;
import com.renralia.function.FuncV2Player;
import com.renralia.g.define.Language;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.ViewStart;

public enum ViewEnum {
	// 主画面(Splash)
	START {
		protected Class<? extends Activity> getViewClass() {
			return ViewStart.class;
		}
	},
	// 5rocks制御画面
	FIVE_ROCKS_CONTROL{
		protected Class<? extends Activity> getViewClass() {
			// Resolves to the concrete subclass in the implement package, which only runs the
			// inherited init and finish steps.
			return View5RocksControl.class;
		}
	},
	// 動画画面
	MOVIE {
		protected Class<? extends Activity> getViewClass() {
			return ViewMovie.class;
		}
	},
	// タイトル画面
	TITLE {
		protected Class<? extends Activity> getViewClass() {
			return ViewTitle.class;
		}
	},
	// 初回ダウンロード画面
	FIRST_DOWNLOAD {
		protected Class<? extends Activity> getViewClass() {
			// The first-download screen is ViewDL, which supplies the progress-bar layout to its
			// parent.
			return ViewDL.class;
		}
	},
	// 名前登録画面
	NAME_RESIST {
		protected Class<? extends Activity> getViewClass() {
			return ViewNameResist.class;
		}
	},
	/**
	 * Completion screen shown after name registration; it has no Japanese label comment of its
	 * own.
	 */
	NAME_RESIST_COMPLEATE {	
		protected Class<? extends Activity> getViewClass() {
			return ViewNameResistCompleate.class;
		}
	},
	// シーズン選択画面
	TOP {
		protected Class<? extends Activity> getViewClass() {
			// This is the screen the English mail registration moves to after a successful save,
			// despite the season-select label above.
			return ViewTOPMultiBanner.class;
		}
	},
	TOP_FIRST {
		protected Class<? extends Activity> getViewClass() {
			return ViewTOPFirst.class;
		}
	},
	// ジャンル選択画面
	GENRE {
		protected Class<? extends Activity> getViewClass() {
			return ViewSeasonSelectTab.class;
		}
	},
	//Unity画面
	UNITY{
		protected Class<? extends Activity> getViewClass() {
			// Chosen on each call. If FuncV2Player.unityUnSupport is true or
			// FuncV2Player.selectPlayer is false, the V2 play activity is used.
			// VLViewUnityActivity is returned only when unityUnSupport is false and selectPlayer
			// is true.
			return 	FuncV2Player.unityUnSupport || !FuncV2Player.selectPlayer ?
					VLViewV2PlayActivity.class : VLViewUnityActivity.class;
		}
	},
	// 設定画面
	SETTING {
		protected Class<? extends Activity> getViewClass() {
			// Both mail registration screens send their back button here.
			return ViewSetting.class;
		}
	},
	// ヘルプ画面
	HELP {
		protected Class<? extends Activity> getViewClass() {
			return ViewHelp.class;
		}
	},
	FAQ {
		protected Class<? extends Activity> getViewClass() {
			return ViewMenuFaq.class;
		}	
	},
	EXPLAIN_PLAYING {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebExplainPlaying.class;
		}	
	},
	OTHER_FAQ {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebOtherFaq.class;
		}	
	},
	//お問い合わせ
	INQUIRE{
		protected Class<? extends Activity> getViewClass() {
			return ViewWebInquire.class;
		}	
	},
	//招待ページ
	INVITATION {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebInvitation.class;
		}	
	},
	//ゲーム引き継ぎページ
	CONTINUE {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebContinue.class;
		}	
	},
	//デバイス引き継ぎページ
	TRANSFER {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebTransfer.class;
		}	
	},
	// キャラクター選択画面(SubSeason)
	CHARACTER_SELECT {
		protected Class<? extends Activity> getViewClass() {
			return ViewStorySelectSeason.class;
		}
	},
	// ストーリー選択画面
	STORY_SELECT {
		protected Class<? extends Activity> getViewClass() {
			return ViewStorySelectExtra.class;
		}
	},
	SET_ITEM_INTRO {
		protected Class<? extends Activity> getViewClass() {
			return ViewStoryIntroductionSetItem.class;
		}
	},
	CHARACTER_INTRO {
		protected Class<? extends Activity> getViewClass() {
			return ViewStoryIntroductionSeason.class;
		}
	},
	STORY_INTRO {
		protected Class<? extends Activity> getViewClass() {
			return ViewStoryIntroductionExtra.class;
		}
	},
	MAIL_RESIST {
		protected Class<? extends Activity> getViewClass() {
			// Read when the Intent is built: only Language.ENGLISH gets ViewMailResistEn, the
			// free-text address form. Every other language value gets ViewMailResist, the
			// check-box form that opens the device mailer.
			return define.LANGUAGE == Language.ENGLISH ?
					ViewMailResistEn.class : ViewMailResist.class;
		}
	},
	MAIL_RESIST_PREREAD {
		protected Class<? extends Activity> getViewClass() {
			// Uses the same language switch as MAIL_RESIST, so the preread screen always matches
			// the registration variant.
			return define.LANGUAGE == Language.ENGLISH ?
					ViewMailResistPrereadEn.class : ViewMailResistPreread.class;
		}
	},
	PERSONAL_INFO {
		protected Class<? extends Activity> getViewClass() {
			// Opened from the mail screens together with the put_extra_personal_info_back extra
			// set to mail_setting.
			return ViewWebPersonalInfo.class;
		}
	},
	MAINTENANCE {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebMaintenance.class;
		}
	},
	CHAPTER {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebChapter.class;
		}
	},
	ALBUM_CHARA_SELECT {
		protected Class<? extends Activity> getViewClass() {
			return ViewAlbumSeason.class;
		}
	},
	ALBUM_STORY_SELECT {
		protected Class<? extends Activity> getViewClass() {
			return ViewAlbumExtra.class;
		}
	},
	ALBUM_LIST {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebStillList.class;
		}
	},
	ALBUM_LIST_EXTRA {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebStillListExtra.class;
		}
	},
	// ショップ画面
	BILLING {
		protected Class<? extends Activity> getViewClass() {
			// Unlike the other entries, this class comes from the billing package.
			return BillingMain.class;
		}	
	},
	FULL_VIEW {
		protected Class<? extends Activity> getViewClass() {
			return ViewWebFullView.class;
		}	
	},
	//エラー画面
	ERROR {
		protected Class<? extends Activity> getViewClass() {
			// Maps straight to the base error activity, with no subclass in the implement package.
			return VLViewErrorActivity.class;
		}	
	},
	
	//翻訳レビューWebページ
	TRANSLATIONREVIEW{
		protected Class<? extends Activity> getViewClass() {
			return ViewWebTranslationReview.class;
		}
	};
	
	/**
	 * Every constant must supply a class here. Because it is protected, callers outside the
	 * package reach it only through getIntent.
	 */
	protected abstract Class<? extends Activity> getViewClass();
	
	
	/**
	 * Builds an explicit Intent aimed at this screen's class. The caller must still start it, and
	 * may add extras first, as the privacy-policy transition does.
	 */
	public Intent getIntent(Context context) {
		return new Intent(context, getViewClass());
	}
	
	
}
