/*
 * Reads a JSON string handed over in the launching intent, may show a review prompt or a
 * quality-review screen when its clear flag is 1, and then picks the next screen from its return
 * view id. navigateCheck copies the keys each target needs into fields, and navigateActivity turns
 * those fields into an intent, starts it and finishes this activity. For the
 * character-introduction target it instead runs an AsyncTask that fetches story purchase data in a
 * loop, with retry and error dialogs. That task stores the parsed values in the same fields, and
 * onPostExecute builds the intent from them. The fields are the only state carried between these
 * steps.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiTraceLog;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncReviewPopup;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.function.FuncTranslationReview;
import com.renralia.g.define.define;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Unityから受け取ったデータを元に遷移先の画面を判定する</p>
 */
public class VLViewUnityNavigateActivity extends AppKoiGame implements Serializable {

    /**
     * SVID
     * 
     */
    private static final long serialVersionUID = -1268132098026317960L;

    // 画面表示用
    private static final String VIEW_NAME = "UnityNavigate";

    // リターンビュー
    /** トップに遷移 */
    private static final int GO_TO_TOP = 1;
    /** シーズン選択に遷移 */
    private static final int GO_TO_SEASON_SELECT = 2;
    /** キャラ選択に遷移 */
    private static final int GO_TO_CHARA_SELECT = 3;
    /** キャラクター紹介に遷移 */
    private static final int GO_TO_CHARA_INTRO = 4;
    /** チャプター選択 */
    private static final int GO_TO_CHAPTER = 5;

    /** 接続リトライで表示に必要 */
    private static final int DIALOG_CONNECT_RETRY = 1;
    /** 接続エラーで表示に必要 */
    private static final int DIALOG_CONNECT_ERROR = 2;
    /** アプリのエラーで表示に必要 */
    private static final int DIALOG_APPLI_ERROR = 3;
    /** データエラーに必要 */
    private static final int DIALOG_DATA_ERROR = 4;

    // ユーザID
    private int dlapUid;

    // 接続に必要
    // アクティビティ
    private Activity mainActivity = null;
    // 接続リトライ数
    private int connectRetryCount = 0;

    /**
     * Set only in the character-intro branch of navigateCheck; a value of 1 sends a remarketing
     * event and is forwarded as the buy-promotion-image extra.
     */
    private int freePlayEndFlag;
    /**
     * Parsed from "clear_flag" in reviewCheck. It stays at the default 0 when the key is absent,
     * which counts as not cleared for the character-select tracking check.
     */
    private int clearFlag;
    /**
     * For the top target it falls back to 1 when "next_season_id" is an empty string. When the
     * JSON has no return view id at all, it keeps the default 0.
     */
    private int nextSeasonId;
    private int nextGenreId;
    /**
     * Has a setter and a getter, but no method here reads it.
     */
    private int nextScenarioId;
    private int nextGstoryTypeId;
    /**
     * After navigateCheck it always holds one of GO_TO_TOP through GO_TO_CHAPTER, because any
     * other value is replaced by GO_TO_TOP.
     */
    private int returnViewId;
    private int errorCode;
    /**
     * Filled by readCallBackData from a non-zero "buy_flag"; it stays false when the server data
     * has no matching sub-story.
     */
    private boolean buyFlag;
    private int nextFreePlayFlag;

    /** 無料公開チャプター表示フラグ */
    private int storyFreeDisplayFlag;

    /** 商品番号 */
    private String productNo;
    /**
     * This and the other purchase fields below are written only by readCallBackData on the
     * background thread. They are read in onPostExecute, which runs after doInBackground returns.
     */
    private String itemId;

    /** 購入ボタン画像ファイル名 */
    private String storyBuyImageFileName;
    /**
     * Parsed from the sub-story's "sale_flag" string and forwarded unchanged as the sale extra.
     */
    private int saleFlag;

    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    /**
     * Every resume re-reads the intent extra and runs the whole review and routing sequence again.
     */
    @Override
    public void resume() {
        initActivity();
    }

    @Override
    public void destroy() {
        finishActivity();
    }

    @Override
    protected void initActivity() {

        initSetting();
    }

    /**
     * <p>必要な変数の設定を行う。</p>
     */
    protected void initSetting() {

        // The payload arrives as a JSON string in the intent rather than as separate extras.
        String value = getIntent().getStringExtra("put_extra_unity_data");
        JSONObject jObject = null;
        try {
            // When parsing throws, the error is logged and jObject stays null. reviewCheck then
            // does nothing, so no screen transition happens.
            jObject = new JSONObject(value);
        } catch (JSONException e) {
            FuncSendError.writeLog(getApplicationContext(), e);
        }
        // Routing always passes through the review check first; navigateCheck is reached from
        // there or from the review dialog listener.
        reviewCheck(jObject);
    }

    /**
     * <p>クリアフラグを使用してレビューポップアップを表示させる。</p>
     * 
     * @param object Unityから受け取ったデータ
     */
    protected void reviewCheck(JSONObject object) {
        // A null object ends processing here without any navigation; only a parsed payload can
        // lead to a screen change.
        if (object != null) {
            if (object.has("clear_flag")) {
                // The value is read as a string and parsed, so the JSON may carry the flag as
                // either a number or a numeric string.
                setClearFlag(Integer.parseInt(object.optString("clear_flag")));

                if (1 == getClearFlag()) {
                    //レビューポップアップチェック
                    if (FuncReviewPopup.isShowPopup(getApplicationContext())) {
                        // The prompt count is saved before the dialog is shown, so the counter
                        // moves on even if the user never answers. Navigation continues from the
                        // dialog listener, not from here.
                        FuncReviewPopup.saveReviewPopupCount(getApplicationContext());
                        ApiCreateDialog.showTwoButtonDialog(
                                this, define.REVIEW_POPUP_MSG, define.COMMON_YES,
                                define.COMMON_NO, new ReviewDialogOnClickListener(object));

                    } else if (FuncTranslationReview.isShowQualityReview(
                            getApplicationContext(),
                            FuncPreferences.loadNowGStoryTypeId(getApplicationContext()))) {
                        // The quality-review path replaces routing entirely: this activity
                        // finishes without calling navigateCheck.
                        Intent intent = FuncTranslationReview
                                .getQualityReviewIntentData(getApplicationContext(),
                                        object);
                        startActivity(intent);
                        finish();

                    } else {
                        // Both the "no popup" case and the "flag is not 1" case fall back to
                        // ordinary routing.
                        navigateCheck(object);
                    }
                } else {
                    navigateCheck(object);
                }
            } else {
                navigateCheck(object);
            }
        }

    }

    /**
     * <p>どのアクティビティに返すかを判定する。</p>
     * 
     * @param object Unityから受け取ったデータ
     */
    protected void navigateCheck(JSONObject object) {
        if (object != null && object.has("return_view_id")) {

            // Only GO_TO_SEASON_SELECT through GO_TO_CHAPTER keep the parsed value. Any other
            // number, including 1, goes to the default branch.
            setReturnViewId(Integer.parseInt(object.optString("return_view_id")));

            switch (getReturnViewId()) {
                case GO_TO_SEASON_SELECT:
                    // Each case reads only the keys its target screen uses. Fields for other
                    // targets keep their earlier values, which are 0 on a first run.
                    setNextSeasonId(Integer.parseInt(object
                            .optString("next_season_id")));
                    break;
                case GO_TO_CHARA_SELECT:
                    setNextSeasonId(Integer.parseInt(object
                            .optString("next_season_id")));
                    setNextGenreId(Integer.parseInt(object
                            .optString("next_genre_id")));
                    break;
                case GO_TO_CHARA_INTRO:
                    setNextSeasonId(Integer.parseInt(object
                            .optString("next_season_id")));
                    setNextGenreId(Integer.parseInt(object
                            .optString("next_genre_id")));
                    setNextGStoryTypeId(Integer.parseInt(object
                            .optString("next_gstory_type_id")));
                    // The free-play end flag is read only for the character intro. For other
                    // targets it keeps its previous value, so tracking in navigateActivity sees it
                    // only on this path.
                    setFreePlayEndFlag(Integer
                            .parseInt(object
                                    .optString("free_play_end_flag")));
                    break;
                case GO_TO_CHAPTER:
                    setNextSeasonId(Integer.parseInt(object
                            .optString("next_season_id")));
                    setNextGStoryTypeId(Integer.parseInt(object
                            .optString("next_gstory_type_id")));
                    // The chapter target takes the next free-play flag in place of a genre id.
                    setNextFreePlayFlag(Integer.parseInt(object.optString("next_free_play_flag")));
                    break;
                default:
                    // Example: return_view_id "9" becomes GO_TO_TOP here. With next_season_id "3"
                    // the season is 3; with an empty string it is 1. A missing key also gives an
                    // empty string from optString, so it likewise gives 1.
                    setReturnViewId(GO_TO_TOP);
                    if (!"".equals(object.optString("next_season_id"))) {
                        setNextSeasonId(Integer.parseInt(object
                                .optString("next_season_id")));
                    } else {
                        // シーズンIDが空文字の場合は1を使用する
                        setNextSeasonId(1);
                    }
                    break;
            }
        } else {
            // 戻り先が指定されていない場合はトップへ
            setReturnViewId(GO_TO_TOP);
        }
        // Runs for every branch above, so each completed navigateCheck starts exactly one
        // transition or one background task.
        navigateActivity();
    }

    /**
     * アクティビティの遷移を担う。
     * 
     */
    protected void navigateActivity() {
        // Stays null only in the default case. That case is not reached after navigateCheck, which
        // leaves returnViewId between 1 and 5.
        Intent intent = null;

        switch (getReturnViewId()) {
            case GO_TO_TOP:
                intent = ViewEnum.TOP.getIntent(getApplicationContext());
                // The integer clear flag becomes a boolean extra: true only when it equals 1.
                intent.putExtra("clear_flag",
                        getClearFlag() == 1 ? true : false);
                intent.putExtra("put_extra_season_id",
                        getNextSeasonId());
                break;
            case GO_TO_SEASON_SELECT:
                intent = ViewEnum.GENRE.getIntent(getApplicationContext());
                intent.putExtra("put_extra_season_id",
                        getNextSeasonId());
                break;
            case GO_TO_CHARA_SELECT:
                intent = ViewEnum.CHARACTER_SELECT.getIntent(
                        getApplicationContext());
                intent.putExtra("put_extra_season_id",
                        getNextSeasonId());
                intent.putExtra("put_extra_genre_id",
                        getNextGenreId());
                // The prologue remarketing event is sent only when the clear flag is 0, which
                // includes the case where no "clear_flag" key was sent.
                if (0 == getClearFlag()) {
                    FuncTrackRemarketing.tracking(getApplicationContext(),
                            "hatsu-en_prologue");
                }
                break;
            case GO_TO_CHARA_INTRO:
                if (getFreePlayEndFlag() == 1) {
                    FuncTrackRemarketing.tracking(
                            getApplicationContext(),
                            "hatsu-en_finishedreading-free");
                }

                // 通信完了後にキャラクター紹介画面へ遷移する
                setActivity(this);
                // コネクトスレッドの実行
                new AsyncConnectStorySelectFromUnity().execute();
                // Returns early so that startActivity and finish below do not run; the task's
                // onPostExecute opens the next screen and finishes instead.
                return;
            case GO_TO_CHAPTER:
                intent = ViewEnum.CHAPTER.getIntent(
                        getApplicationContext());
                intent.putExtra("put_extra_season_id", getNextSeasonId());
                intent.putExtra("put_extra_gstory_type_id", getNextGStoryTypeId());
                intent.putExtra("put_extra_next_free_flag", getNextFreePlayFlag());
                break;
            default:
                break;
        }
        // Every non-async target starts its screen and closes this one right away, so this
        // activity never stays visible.
        startActivity(intent);
        finish();
    }

    /**
     * <p>ユーザIDをセットする。</p>
     * 
     * @param uid
     *            ユーザID
     */
    protected void setDlapUid(int uid) {
        this.dlapUid = uid;
    }

    /**
     * <p>ユーザIDを取得する。</p>
     * 
     * @return ユーザID
     */
    protected int getDlapUid() {
        return this.dlapUid;
    }

    /**
     * <p>遷移させたいシーズンIDをセットする。</p>
     * 
     * @param seasonId
     *            遷移させたいシーズンID
     */
    protected void setNextSeasonId(int seasonId) {
        this.nextSeasonId = seasonId;
    }

    /**
     * <p>遷移させたいシーズンIDを取得する。</p>
     * 
     * @return 遷移させたいシーズンID
     */
    protected int getNextSeasonId() {
        return this.nextSeasonId;
    }

    /**
     * <p>遷移させたいジャンルIDをセットする。</p>
     * 
     * @param genreId
     *            遷移させたいジャンルID
     */
    protected void setNextGenreId(int genreId) {
        this.nextGenreId = genreId;
    }

    /**
     * <p>遷移させたいジャンルIDを取得する。</p>
     * 
     * @return 遷移させたいジャンルID
     */
    protected int getNextGenreId() {
        return this.nextGenreId;
    }

    /**
     * <p>遷移させたいGstoryTypeIDをセットする。</p>
     * 
     * @param gstoryTypeId
     *            遷移させたいGstoryTypeID
     */
    protected void setNextGStoryTypeId(int gstoryTypeId) {
        this.nextGstoryTypeId = gstoryTypeId;
    }

    /**
     * <p>遷移させたいGstoryTypeIDを取得する。</p>
     * 
     * @return 遷移させたいGstoryTypeID
     */
    protected int getNextGStoryTypeId() {
        return this.nextGstoryTypeId;
    }

    /**
     * <p>遷移させたいシナリオIDをセットする。</p>
     * 
     * @param scenarioId
     *            遷移させたいシナリオID
     */
    protected void setNextScenarioId(int scenarioId) {
        this.nextScenarioId = scenarioId;
    }

    /**
     * <p>遷移させたいシナリオIDを取得する。</p>
     * 
     * @return 遷移させたいシナリオID
     */
    protected int getNextScenarioId() {
        return this.nextScenarioId;
    }

    /**
     * <p>クリアフラグをセットする。</p>
     * 
     * @param flag
     *            クリアフラグ
     */
    protected void setClearFlag(int flag) {
        this.clearFlag = flag;
    }

    /**
     * <p>クリアフラグを取得する。</p>
     * 
     * @return クリアフラグ
     */
    protected int getClearFlag() {
        return this.clearFlag;
    }

    /**
     * <p>無料配布シナリオ終了フラグを取得する。</p>
     * 
     * @return 無料配布シナリオ終了フラグ
     */
    protected int getFreePlayEndFlag() {
        return this.freePlayEndFlag;
    }

    /**
     * <p>無料配布シナリオ終了フラグをセットする。</p>
     * 
     * @param freePlayEndFlag
     *            無料配布シナリオ終了フラグ
     */
    protected void setFreePlayEndFlag(int freePlayEndFlag) {
        this.freePlayEndFlag = freePlayEndFlag;
    }

    /**
     * <p>戻り先の画面IDを取得する。</p>
     * 
     * @return 戻り先のID
     */
    protected int getReturnViewId() {
        return this.returnViewId;
    }

    /**
     * <p>戻り先の画面IDを保持する。</p>
     * 
     * @param gsid
     *            戻り先のID
     */
    protected void setReturnViewId(int gsid) {
        this.returnViewId = gsid;
    }

    /**
     * 表示させるエラーコードを取得する。
     * 
     * @return エラーコード
     */
    protected int getErrorCode() {
        return this.errorCode;
    }

    /**
     * 表示させるエラーコードをセットする。
     * 
     * @param errorCode
     *            エラーコード
     */
    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * <p>商品番号をセットする</p>
     * 
     * @param productNo
     */
    protected void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * <p>取得した商品番号を引き渡す</p>
     * 
     * @return productNo
     */
    protected String getProductNo() {
        return this.productNo;
    }

    /**
     * <p>商品のアイテムIDをセットする</p>
     * 
     * @param itemId
     */
    protected void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * <p>取得したItemIdを引き渡す</p>
     * 
     * @return itemId
     */
    protected String getItemId() {
        return this.itemId;
    }

    /**
     * <p>購入ボタン画像ファイル名をセットする</p>
     * 
     * @param storyBuyImageFileName
     */
    protected void setStoryBuyImageFileName(String storyBuyImageFileName) {
        this.storyBuyImageFileName = storyBuyImageFileName;
    }

    /**
     * <p>購入ボタン画像ファイル名を引き渡す</p>
     * 
     * @return storyBuyImageFileName
     */
    protected String getStoryBuyImageFileName() {
        return this.storyBuyImageFileName;
    }

    /**
     * <p>購入済みフラグを取得する</p>
     * 
     * @return buyFlag
     */
    protected boolean isBuyFlag() {
        return this.buyFlag;
    }

    /**
     * <p>購入済みフラグをセットする</p>
     * 
     * @param buyFlag
     */
    protected void setBuyFlag(boolean buyFlag) {
        this.buyFlag = buyFlag;
    }

    /**
     * <p>チャプター無料表示フラグをセットする</p>
     * 
     * @param freeFlag
     */
    protected void setFreeDisplayFlag(int freeFlag) {
        this.storyFreeDisplayFlag = freeFlag;
    }

    /**
     * <p>チャプター無料表示フラグを取得する</p>
     * 
     * @return storyFreeDisplayFlag
     */
    protected int getFreeDisplayFlag() {
        return this.storyFreeDisplayFlag;
    }
    /**
     * <p>次の無料開放フラグをセットする</p>
     * 
     * @param nextFreePlayFlag
     */
    protected void setNextFreePlayFlag(int nextFreePlayFlag) {
        this.nextFreePlayFlag = nextFreePlayFlag;
    }

    /**
     * <p>次の無料開放フラグを取得する</p>
     * 
     * @return nextFreePlayFlag
     */
    protected int getNextFreePlayFlag() {
        return this.nextFreePlayFlag;
    }

    /**
     * <p>ストーリーのセールフラグを設定する</p>
     * @param saleFlag
     */
    protected void setStorySaleFlag(int saleFlag) {
        this.saleFlag = saleFlag;
    }

    /**
     * <p>ストーリーのセールフラグを取得する</p>
     * @return saleFlag
     */
    protected int getStorySaleFlag() {
        return this.saleFlag;
    }

    /**
     * <p>アクティビティをセットする。</p>
     * 
     * @param activity mainActivity　のセットしたいアクティビティ
     */
    protected void setActivity(Activity activity) {
        this.mainActivity = activity;
    }

    /**
     * <p>アクティビティを取得する。</p>
     * 
     * @return activity 取得したアクティビティ
     */
    protected Activity getActivity() {
        return this.mainActivity;
    }

    @Override
    protected void finishActivity() {
    }

    /**
     * <p>選択二択ダイアログの「はい」を選択した際に表示されている</p>
     * <p>ダイアログを削除、再接続を図って次の画面に行かせるメソッド</p>
     * 
     * @param dialog
     * @param which ButtonID
     */
    @Override
    public void appliRetryAction(DialogInterface dialog, int which) {
        // はい(リトライ)
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // The retry count only grows on "yes". The background loop compares it to 4 to switch
            // from the retry dialog to the final connection error.
            connectRetryCount++;
            // Clearing this inherited flag is what lets the waiting background loop go round again
            // and reconnect.
            dialogWaitFlag = false;
            // いいえ
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // Setting the end flag before finishing stops onProgressUpdate and onPostExecute from
            // showing more dialogs or opening the intro screen.
            appliEndFlag = true;
            finishByError();
        }
        dialog.dismiss();
    }

    /**
     * <p>エラーダイアログの『OK』が選択した際に起動し</p>
     * <p>アプリ自体を終了させる</p>
     * 
     * @param dialog
     * @param which
     */
    @Override
    public void appliEndAction(DialogInterface dialog, int which) {
        // Reached from the one-button error dialogs. The end flag also stops onPostExecute from
        // navigating once the background loop exits.
        appliEndFlag = true;
        finishByError();
        dialog.dismiss();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected String getBgmName() {
        // This transition screen still reports a background music track name.
        return "bgm01";
    }

    @Override
    public void clickAction(View v) {
    }

    @Override
    public void touchAction(View view, MotionEvent event) {
    }

    /**
     * <p>キャラクター紹介画面に遷移するためのデータを非同期で取得する。</p>
     * <p>取得に失敗した場合は、リトライ・接続エラー・アプリエラー・データエラーの
     * いずれかのダイアログを表示する。</p>
     */
    protected class AsyncConnectStorySelectFromUnity extends AsyncTask<Void, Integer, Void> {

        /**
         * Built only from navigateActivity in the outer class.
         */
        private AsyncConnectStorySelectFromUnity() {
        }

        @Override
        protected void onPreExecute() {
            // AcyncTask Start
            ApiTraceLog.LogD(getApplicationContext(),
                    VIEW_NAME + " ：onPreExecute：START");
            // The indicator shown here is removed in onPostExecute whether or not navigation
            // happens.
            setIndicator();
            // AcyncTask End
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        @Override
        protected Void doInBackground(Void... value) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
            // All network work and parsing happen here, off the UI thread. Dialog requests come
            // back only through publishProgress.
            getStorySelectConnectData();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
            // Once the user has chosen to quit, any later dialog request from the loop is ignored.
            if (!appliEndFlag) {
                callDialog(values[0]);
            }
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
        }

        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");

            // Also reached after the loop exits through waitDialog returning false. The end flag
            // decides whether the intro screen still opens.
            if (!appliEndFlag) {
                // キャラクター紹介画面表示
                Intent intent = ViewEnum.CHARACTER_INTRO
                        .getIntent(getApplicationContext());

                intent.putExtra("put_extra_season_id", getNextSeasonId());
                intent.putExtra("put_extra_genre_id", getNextGenreId());
                // These extras are the values readCallBackData stored. If no sub-story matched,
                // they keep their defaults of 0, false or null.
                intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
                intent.putExtra("put_extra_gstory_type_id",
                        getNextGStoryTypeId());

                //購入ボタン用
                intent.putExtra("put_extra_buy_button", getStoryBuyImageFileName());
                intent.putExtra("put_extra_buy_flag", isBuyFlag());
                intent.putExtra("put_extra_product_number", getProductNo());
                intent.putExtra("put_extra_item_id", getItemId());
                // The free-play end flag parsed from the Unity payload doubles as the
                // buy-promotion-image flag.
                intent.putExtra("put_extra_buy_promotion_image_flag", getFreePlayEndFlag());

                //ストーリーのセールフラグ設定
                intent.putExtra("put_extra_sale_flag", getStorySaleFlag());

                startActivity(intent);
                finish();
            }

            // インジケーターの削除
            removeIndicator();

            // AcyncTask End
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
        }

        /**
         * <p>ストーリー選択データを取得する。</p>
         * <p>失敗した場合はダイアログを表示し、その結果を待って再接続する。</p>
         */
        protected void getStorySelectConnectData() {

            // Loops until data is read and parsed, or until waitDialog reports that the user ended
            // the flow.
            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：START");

            while (true) {
                byte[] encodeResource;

                try {

                    // The story type id from the Unity payload is sent as a string and selects
                    // which character-intro data the server returns.
                    encodeResource = ApiDlGetListScenario.getCharacterIntroData(
                            getApplicationContext(), String.valueOf(getNextGStoryTypeId()),
                            define.url_story_select_from_unity);

                    if (null != encodeResource) {
                        ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：GET DATA");
                        // Data that cannot be decoded counts as an application error, not as a
                        // connection failure, so no retry is offered.
                        if (readCallBackData(encodeResource)) {
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "getStorySelectConnectData：RESOLVE DATA");

                            break;

                        } else {
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "getStorySelectConnectData：NOT RESOLVE DATA");
                            // コールバックメソッドの呼び出し
                            // アプリケーションエラー
                            publishProgress(DIALOG_APPLI_ERROR);
                        }
                    } else {
                        // 最大接続リトライ回数に達した場合
                        if (connectRetryCount == 4) {
                            // コネクトエラー
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            // コールバックメソッドの呼び出し
                            // ダイアログ表示（リトライ接続）
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    }
                } catch (JSONException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(DIALOG_DATA_ERROR);
                } catch (Exception e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(DIALOG_DATA_ERROR);
                }

                // Runs after every pass, including the successful one which has already left the
                // loop. Each failure therefore waits for the user's dialog choice before trying
                // again or returning.
                if (!waitDialog()) {
                    return;
                }
            }

            // AcyncTask End
            ApiTraceLog.LogD(getApplicationContext(), "getStorySelectConnectData：END");
        }
        /**
         * <p>取得データを解析し、購入情報を保持する</p>
         * 
         * @param btTmp 取得データ
         * @return 解析に成功した場合はtrue
         */
        protected boolean readCallBackData(byte[] btTmp) {
            // Becomes true whenever parsing finishes without a JSON or encoding exception, even if
            // the root object, "chara" or "story" is missing.
            boolean readResult = false;
            try {
                JSONObject rootData = null;
                rootData = ApiCreateWiget.returnEncodingCode(btTmp);

                if (null != rootData) {
                    JSONObject dataCharacter = rootData.optJSONObject("chara");

                    List<String> characterKeyList = null;

                    if (null != dataCharacter) {
                        Iterator<String> iteKey = dataCharacter.keys();
                        // The character keys are sorted so that the nested loop below visits
                        // characters in a fixed string order.
                        characterKeyList = new ArrayList<String>(dataCharacter.length());

                        while (iteKey.hasNext()) {
                            String hashKey = iteKey.next();
                            characterKeyList.add(hashKey);
                        }

                        // The sort is by string order, so a key "10" comes before "2".
                        Collections.sort(characterKeyList);
                    }

                    JSONObject dataStory = rootData.optJSONObject("story");
                    if (null != dataStory) {

                        // The array length equals the number of story keys, so each sorted key has
                        // one slot.
                        JSONObject[] dataStoryGenre = new JSONObject[dataStory.length()];

                        Iterator<String> iteKey = dataStory.keys();
                        List<String> storyGenreKeyList = new ArrayList<String>(dataStory.length());
                        while (iteKey.hasNext()) {
                            String hashKey = iteKey.next();
                            storyGenreKeyList.add(hashKey);
                        }

                        // ハッシュキーでソート
                        Collections.sort(storyGenreKeyList);

                        for (int i = 0; i < dataStoryGenre.length; i++) {
                            // If the value under a key is not a JSON object, the slot is null and
                            // the inner optJSONObject call would throw a NullPointerException,
                            // which reaches the outer data-error handler.
                            dataStoryGenre[i] = dataStory.optJSONObject(storyGenreKeyList.get(i));

                            if (null == characterKeyList) {
                                // With no "chara" object the key list is empty, so the inner loop
                                // does nothing and no purchase fields are set.
                                characterKeyList = new ArrayList<String>();
                            }

                            // Every matching genre/character pair overwrites the same fields, so
                            // the last match in sorted order wins. Example: story keys "1" and "2"
                            // with characters "a" and "b" all present leave the values from story
                            // "2", character "b".
                            for (int j = 0, size = characterKeyList.size(); j < size; j++) {

                                JSONObject dataSubStory = dataStoryGenre[i].optJSONObject(characterKeyList.get(j));

                                if (null != dataSubStory) {
                                    JSONObject[] dataSubStorydata = new JSONObject[size];
                                    dataSubStorydata[j] = dataSubStory;

                                    // getString and getInt throw JSONException when a key is
                                    // absent. That makes this method return false, and the loop
                                    // then shows the application error.
                                    setStoryBuyImageFileName(dataSubStory.getString("story_buy_image_file_name"));
                                    setBuyFlag(0 != dataSubStory.getInt("buy_flag"));
                                    // The free display flag and the sale flag arrive as strings
                                    // and are parsed to integers; a non-numeric value throws
                                    // outside this method's catch blocks.
                                    setFreeDisplayFlag(Integer.parseInt(dataSubStory.getString("free_display_flag")));
                                    setProductNo(dataSubStory.getString("product_number"));
                                    setItemId(dataSubStory.getString("item_id"));
                                    setStorySaleFlag(Integer.parseInt(dataSubStory.getString("sale_flag")));
                                }
                            }

                        }
                    }
                }

                // Reached only when no exception was thrown above.
                readResult = true;
            } catch (UnsupportedEncodingException e) {
                FuncSendError.writeLog(getApplicationContext(), e);

            } catch (JSONException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            return readResult;
        }

        /**
         * <p>publishProgress(Integer... value)でvalueの数値を受け取ったあとの処理</p>
         * 
         * @param value　数値の種類はこのクラスのDIALOG_定数を参考
         */
        protected void callDialog(Integer value) {
            // Values come from the DIALOG_ constants passed to publishProgress. Each dialog's
            // listener leads either to appliRetryAction or to appliEndAction.
            switch (value) {
                case DIALOG_CONNECT_RETRY:
                    // はい（リトライ）
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppliRetryDialogOnClickListener());
                    break;

                case DIALOG_CONNECT_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                // This case runs on into default, which only breaks, so no second dialog is shown.
                case DIALOG_APPLI_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                default:
                    break;
            }

            // The data error dialog is handled outside the switch. It is shown only for
            // DIALOG_DATA_ERROR, which none of the switch cases match.
            if (DIALOG_DATA_ERROR == value) {
                ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
                        define.COMMON_OK, new AppliErrorDialogOnClickListener());
            }
        }
    }

    /**
     * レビューポップアップ動作
     */
    private class ReviewDialogOnClickListener extends ApiDialogClickListener {

        /**
         * The routing payload is kept so that navigation can resume after the user answers the
         * review prompt.
         */
        private ReviewDialogOnClickListener(JSONObject obj) {
            reviewObject = obj;
        }

        /**
         * Declared after the constructor, but its null initializer runs before the constructor
         * body, so the value assigned there is kept.
         */
        private JSONObject reviewObject = null;


        /**
         * <p>レビューの「はい」もしくは「いいえ」のボタンクリックを判断する</p>
         * 
         */
        @Override
        protected void clickPositive(DialogInterface dialog, int which) {
            // はい
            Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en");
            // NEW_TASK together with CLEAR_TOP opens the store page as its own task while this
            // flow carries on.
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            multiStartActivity(intent);

            // Routing continues right after the store page is launched, so the next game screen is
            // already prepared behind it.
            navigateCheck(reviewObject);
            // The reference is dropped after use. Another call would pass null to navigateCheck,
            // which would then route to the top screen.
            reviewObject = null;
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
            // いいえ
            navigateCheck(reviewObject);
            reviewObject = null;
        }
    }

}
