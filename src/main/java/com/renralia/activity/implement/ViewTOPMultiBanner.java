/*
 * Extends the base TOP screen to show two fixed link banners and a popup banner, with each
 * banner's image, link URL and bitmap stored under an integer banner type. doConnectTop starts
 * background work. When the launching intent requests the extra banner, AsyncGetExtraBanner first
 * fetches type 7 and then starts AsyncConnectTopMultiBanner. That task downloads the status JSON,
 * fills the name and URL maps, and downloads bitmaps not already held. initBanner binds those
 * bitmaps to the two buttons and may inflate a popup; its close button gives the base screen's
 * buttons their listeners back. Link buttons open a confirmation dialog, and
 * webConnectDialogAction turns a button id into a URL and opens it through VLinkManager.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renralia.activity.AppKoiGame;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiDlLeadGetLinkInfo;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncMultiBanner;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTOPMultiBanner extends ViewTOP {

    /** 画面名. */
    private static final String VIEW_NAME = "TOP画面(バナー追加)";

    /** イーチリンク1. */
    private ImageButton buttonEachlink = null;

    /** イーチリンクバナー配列. */
    private final ImageButton[] imageBannerButton = { buttonEachlink, buttonEachlink };

    /** イーチリンクView アレイ. */
    private final int[] buttonBannerViewId = { R.id.button_top_eachlink2, R.id.button_top_eachlink3 };

    /**
     * Layout ids of the popup's close button and link button. showBanner stores the view found for
     * each id at the same index of popImageButton, and touchAction uses this array's length to
     * walk popImageButton, so the two arrays must stay the same length.
     */
    private final int[] bannerButtonId = { R.id.browser_back, R.id.eachlink };

    /** 戻るボタン. */
    private ImageButton buttonReturn;

    /** イーチリンク1. */
    private ImageButton popupEachLink;

    /** ポップアップバナーバナー配列. */
    private final ImageButton[] popImageButton = { buttonReturn, popupEachLink };

    /** フレームレイアウト. */
    private FrameLayout frameLayoutBanner;

    /** トップガイド画像ファイル名マップ. */
    private Map<Integer, String> topGuideImageNameMap;

    /** トップガイドURLマップ. */
    private Map<Integer, String> topGuideImageUrlMap;

    /** バナーマップ. */
    private Map<Integer, Bitmap> bannerMap;

    /** ポップアップバナー表示周期. */
    private int spanDispPopupbanner;

    /** ポップアップバナー再表示済み状態. */
    private int dispNews;

    /** ポップアップバナー表示フラグ. */
    private boolean isShowPopupBanner = false;

    /** 追加バナー表示フラグ. */
    private boolean isExtraBanner = false;

    /**
     * ViewNameを返します。
     *
     * @return ViewName
     */
    @Override
    protected String getViewName() {
        return VIEW_NAME;
    }

    /**
     * レイアウトIDを返します。
     */
    @Override
    protected int getLayoutId() {
        int layoutId;

        // The two-slot layout is used only when FuncMultiBanner.isProvide is true. initBanner
        // makes the same check to decide which views it looks up, so both decisions rest on the
        // same flag.
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            ApiTraceLog.LogD(getApplicationContext(), "表示レイアウトパターン：２枠版");
            layoutId = R.layout.view_dl_snded_title_multibanner;
        } else {
            ApiTraceLog.LogD(getApplicationContext(), "表示レイアウトパターン：通常版");
            layoutId = super.getLayoutId();
        }
        return layoutId;
    }

    /**
     * クリックイベントのアクションを設定します。
     *
     * @param view
     *            クリックイベント判定用View
     */
    @Override
    public void clickAction(final View view) {
        // The base handling runs first for every clicked view; the cases below only add behaviour
        // for the popup close button and the three link buttons.
        super.clickAction(view);
        switch (view.getId()) {
        case R.id.browser_back:
            try {
                ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
            } catch (IOException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            // While the popup was open, showBanner removed these listeners from the base screen's
            // buttons; closing the popup gives them back so the screen reacts again.
            int jcount = imageButton.length;
            for (int j = 0; j < jcount; j++) {
                imageButton[j].setOnClickListener(getButtonOnClickListener());
                imageButton[j].setOnTouchListener(getButtonOnTouchListener());
            }

            blackPermeationBg.setVisibility(View.INVISIBLE);

            closePopupbanner();

            // dispNews is the news flag read in showBanner before the news page was closed. If
            // news is enabled and was not yet marked shown, the news that the popup held back
            // opens now. closePopupbanner has already reset isShowPopupBanner, so
            // internalWebviewDrawable(1) takes its news branch rather than closing the page again.
            if (topNewsDisplayFlag == 1 && dispNews == 0) {
                internalWebviewDrawable(1);
            }

            view.setClickable(true);
            break;

        case R.id.eachlink:
        case R.id.button_top_eachlink2:
        case R.id.button_top_eachlink3:
            // Only a clickable button opens the yes/no dialog. The listener is built with the
            // clicked view and its id, and these ids match the cases handled in
            // webConnectDialogAction.
            if (view.isClickable()) {
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }

                ApiCreateDialog.showTwoButtonDialog(this, define.EXPRESSION_WEBSITE_MSG,
                        define.COMMON_YES, define.COMMON_NO, new AppKoiGame.WebSiteOnClickListener(view
                                .getId(), view));
            }
            break;
        default:
            break;
        }

    }

    /**
     * タッチイベントのアクションを設定します。
     *
     * @param view
     *            タッチイベント判定用View
     */
    @Override
    public void touchAction(final View view, final MotionEvent motionAlpha) {
        // Every view passed here is cast to ImageButton, so only image buttons may be routed to
        // this handler; a view without a drawable is ignored.
        super.touchAction(view, motionAlpha);
        // 画像取得有無チェック
        if (((ImageButton) view).getDrawable() != null) {
            // Only the two popup buttons react. On press the close image is swapped for the
            // pressed variant from ApiCreateWiget.getOnButton, and on release the plain close
            // image is set again; other actions leave the image as it is.
            int cnt_id = bannerButtonId.length;
            for (int i = 0; i < cnt_id; i++) {
                if (view == popImageButton[i]) {
                    if (motionAlpha.getAction() == MotionEvent.ACTION_DOWN) {
                        Bitmap bmap2 = ApiCreateWiget.getOnButton(ApiBitmapByte.getBitmap(
                                getApplicationContext(), R.drawable.button_close));
                        ((ImageButton) view).setImageBitmap(bmap2);
                    } else if (motionAlpha.getAction() == MotionEvent.ACTION_UP) {
                        Bitmap bmap = ApiBitmapByte.getBitmap(getApplicationContext(),
                                R.drawable.button_close);
                        ((ImageButton) view).setImageBitmap(bmap);
                    }
                }
            }
        }
    }

    @Override
    public void webConnectDialogAction(final int dialogId) {

        String eachlinkUrl = null;

        switch (dialogId) {
        // イーチリンク1
        case R.id.eachlink:
            // The popup's link button uses the URL of the banner it shows (type 7 or type 4); the
            // two fixed buttons use types 2 and 3.
            eachlinkUrl = (isExtraBanner && !isBannerEmpty(7)) ? getTopGuideImageUrlMap().get(7)
                    : getTopGuideImageUrlMap().get(4);
            break;
        case R.id.button_top_eachlink2:
            eachlinkUrl = getTopGuideImageUrlMap().get(2);
            break;
        case R.id.button_top_eachlink3:
            eachlinkUrl = getTopGuideImageUrlMap().get(3);
            break;
        default:
            break;
        }

        // A null URL, from an id not handled above or from a type missing in the URL map, is
        // passed to the base class. Note that optString stores an empty string rather than null
        // for a missing JSON key, so such an entry is not null here.
        if (eachlinkUrl == null) {
            super.webConnectDialogAction(dialogId);
        } else {
            // isAirPlaneMode is true whenever no active network is connected, of any kind and not
            // only Wi‑Fi; in that case the method does nothing at all.
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getActiveNetworkInfo();
            boolean isAirPlaneMode = false;
            if (wifi != null && wifi.isConnected()) {
                isAirPlaneMode = false;
            } else {
                isAirPlaneMode = true;
            }
            if (!isAirPlaneMode) {

                // The intent restarts this screen with FLAG_ACTIVITY_CLEAR_TOP after the store
                // link has been opened, so it returns as the top of its task.
                Intent intent = new Intent(getApplicationContext(), ViewTOPMultiBanner.class);
                // フラグを立てる.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The store link is opened with the fixed arguments "25" and "80" and the app user
                // id loaded from preferences.
                VLinkManager.openStoreLink(this, eachlinkUrl, "25",
                        "80", ApiPreferences.loadAplUid(getApplicationContext()));

                // If the URL contains define.VLINK_PARAM, the screen restarts through
                // multiStartActivity. Otherwise the Unity activity is finished and
                // VLViewUnityActivity.finishFlag is set before this screen is started again with
                // startActivity.
                if (eachlinkUrl.indexOf(define.VLINK_PARAM) != -1) {
                    multiStartActivity(intent);
                } else {
                    finishIncludeUnity();
                    VLViewUnityActivity.finishFlag = true;
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Activity開始時の初期設定を行います。
     */
    @Override
    @SuppressLint("UseSparseArrays")
    protected void initSetting() {
        // The maps are created before the base setup runs, so any get reached from
        // super.initSetting finds them non-null instead of relying on lazy creation in the put
        // methods.
        topGuideImageNameMap = new HashMap<Integer, String>();
        topGuideImageUrlMap = new HashMap<Integer, String>();
        bannerMap = new HashMap<Integer, Bitmap>();

        super.initSetting();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra banner is requested only when the intent carries clear_flag true and
            // put_extra_season_id equal to 4. For example, clear_flag true with season 3 gives
            // false, and a missing season reads as 0.
            isExtraBanner = (bundle.getBoolean("clear_flag", false)
                    && (bundle.getInt("put_extra_season_id", 0) == 4)) ? true
                            : false;
        } else {
            isExtraBanner = false;
        }

    }

    /**
     * Activity終了時の開放処理を行います。
     */
    @Override
    protected void finishActivity() {
        // Each bitmap is released through ApiUtility.cleanupBitmap and its entry set to null
        // before the map is cleared and dropped. After this, isBannerEmpty sees a null map and
        // reports every type as empty.
        super.finishActivity();
        if (topGuideImageNameMap != null) {
            topGuideImageNameMap.clear();
            topGuideImageNameMap = null;
        }
        if (topGuideImageUrlMap != null) {
            topGuideImageUrlMap.clear();
            topGuideImageUrlMap = null;
        }
        if (bannerMap != null) {
            // Putting null under a key that already exists only replaces the value and does not
            // change the map's structure, so iterating the key set while doing so does not throw.
            for (Integer key : bannerMap.keySet()) {
                ApiUtility.cleanupBitmap(bannerMap.get(key));
                bannerMap.put(key, null);
            }
            bannerMap.clear();
            bannerMap = null;
        }
        ApiUtility.cleanupView(buttonEachlink);
        buttonEachlink = null;
        ApiUtility.cleanupView(imageBannerButton);

        // Removes any popup still on screen and resets isShowPopupBanner, so the screen is not
        // finished with the popup layer attached.
        closePopupbanner();
    }

    /**
     * TOP画面の接続を行います。
     */
    @Override
    protected void doConnectTop() {

        // With the extra banner requested, AsyncGetExtraBanner runs first and starts
        // AsyncConnectTopMultiBanner from its onPostExecute. Type 7 is therefore in the maps
        // before the status data is read, and the bitmap loop there skips it. Otherwise the status
        // task starts directly.
        if (isExtraBanner) {
            new AsyncGetExtraBanner().execute();
        } else {
            new AsyncConnectTopMultiBanner().execute();
        }
    }

    /**
     * TOP画面接続をします。 TOP画面の接続処理はバックグラウンドで行います。 本クラスを非同期実行ユーザータスクとして定義します。
     */
    private class AsyncConnectTopMultiBanner extends AsyncConnectTop {

        /**
         * ゲームステータス、プレイヤーステータスの取得をダウンロードリトライを含めて行います。
         *
         */
        @Override
        protected void getTopConnectData() {

            ApiTraceLog.LogD(getApplicationContext(),
                    "AsyncConnectTopMultiBanner#getTopConnectData：START");

            // isProvide is read once so that every retry uses the same endpoint: the multi-banner
            // status or the plain status.
            boolean isMultiBanner = FuncMultiBanner.isProvide(getApplicationContext());
            byte[] callBackData = null;
            boolean readFlg = false;

            // Loops until the data is read or the user declines retry. Each failure publishes a
            // progress code and then blocks in waitDialog. Unreadable data gives 3, an exception
            // gives 4, and a null download gives 2 when connectRetryCount is 4 and 1 otherwise.
            while (true) {
                try {
                    if (isMultiBanner) {
                        callBackData = ApiDlGetStatus.getStatusMultiBanner(getApplicationContext());
                    } else {
                        callBackData = ApiDlGetStatus.getStatus(getApplicationContext());
                    }
                    // 接続成功
                    if (callBackData != null) {
                        ApiTraceLog.LogD(getApplicationContext(),
                                "AsyncConnectTopMultiBanner#getTopConnectData：GET DATA");
                        // 取得データが存在する場合
                        readFlg = this.readCallBackData(callBackData);
                        // Only a successful read leaves the loop without a dialog; declining retry
                        // returns early and skips the END log.
                        if (readFlg) {
                            // JSONデータが正しく取得できた
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "AsyncConnectTopMultiBanner#getTopConnectData：RESOLVE DATA");
                            break;
                        } else {
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "AsyncConnectTopMultiBanner#getTopConnectData：NOT RESOLVE DATA");
                            // ID番号登録実施せずエラーダイアログ表示
                            this.publishProgress(3);
                        }
                    } else {
                        // 接続エラーの場合リトライメッセージを表示
                        if (connectRetryCount == 4) {
                            this.publishProgress(2);
                        } else {
                            this.publishProgress(1);
                        }
                    }

                } catch (JSONException e) {
                    // JSONオブジェクトの生成に失敗したため、リトライ処理はせずエラーダイアログ表示
                    FuncSendError.writeLog(getApplicationContext(), e);
                    this.publishProgress(4);
                } catch (Exception e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    this.publishProgress(4);
                }

                // リトライ確認ダイアログ
                boolean retry = waitDialog();
                if (!retry) {
                    return;
                }
            }

            ApiTraceLog
                    .LogD(getApplicationContext(), "AsyncConnectTopMultiBanner#getTopConnectData：END");

        }

        /**
         * ダウンロードで取得したデータを読み込み、ゲームデータ保持クラスのインスタンスに保持します。
         *
         * @param callBackData ダウンロードデータ
         * @return true:データ取得、false:データ取得失敗
         */
        @Override
        protected boolean readCallBackData(final byte[] callBackData) {
            // The result starts as true, so a null decoded JSON still counts as success; only
            // encoding or JSON errors make it false.
            boolean readFlg = true;
            JSONObject jobj = null;
            try {
                jobj = ApiCreateWiget.returnEncodingCode(callBackData);
                if (jobj != null) {
                    ApiTraceLog.LogD(getApplicationContext(), jobj.toString());

                    // In two-slot mode each type in define.BANNER_TYPE_ID gets a file name and a
                    // URL. Type 1 reads lead_img_path and lead_url; other types add an underscore
                    // and the type, so type 4 reads lead_img_path_4 and lead_url_4. optString
                    // stores an empty string for a missing key.
                    if (FuncMultiBanner.isProvide(getApplicationContext())) {
                        // optInt gives 0 when pop_disp_span is missing, and a span of 0 or less
                        // makes isPopupBannerEmpty report the popup as empty.
                        spanDispPopupbanner = jobj.optInt("pop_disp_span");

                        for (int imgTypeId : define.BANNER_TYPE_ID) {
                            StringBuffer imgNameKey = new StringBuffer();
                            imgNameKey.append("lead_img_path");
                            if (imgTypeId != 1) {
                                imgNameKey.append("_");
                                imgNameKey.append(imgTypeId);
                            }
                            putTopGuideImageNameMap(imgTypeId, jobj.optString(imgNameKey.toString()));

                            StringBuffer linkNameKey = new StringBuffer();
                            linkNameKey.append("lead_url");
                            if (imgTypeId != 1) {
                                linkNameKey.append("_");
                                linkNameKey.append(imgTypeId);
                            }
                            putTopGuideImageUrlMap(imgTypeId, jobj.optString(linkNameKey.toString()));
                        }

                    } else {
                        // トップガイド画像パス
                        setTopBannerImagePath(jobj.optString("lead_img_path"));

                        // トップガイド画像リンク先
                        setTopBannerImageLink(jobj.optString("lead_url"));

                    }

                    // お知らせ画像ファイル名
                    setTopNewsDisplayFileName(jobj.optString("news_filename"));

                    // お知らせ画像表示フラグ
                    setTopNewsDisplayFlag(jobj.optInt("news_flag"));

                    // DL時検索ワードの最終更新日
                    setTopDlLastUpdateDate(jobj.optInt("last_update"));

                    // Bitmaps are downloaded only for types not already in bannerMap. containsKey
                    // is also true for a stored null, so type 7 from AsyncGetExtraBanner, or an
                    // earlier failed download, is kept as it is. An empty file name stores null,
                    // which marks the type handled without a download.
                    if (getTopGuideImageNameMap() != null) {
                        Map<Integer, String> nameMap = getTopGuideImageNameMap();
                        for (Integer key : nameMap.keySet()) {
                            String fileName = nameMap.get(key);
                            Map<Integer, Bitmap> map = getBannerMap();
                            if (map != null && map.containsKey(key)) {
                                continue;
                            }
                            if (fileName != null && !"".equals(fileName)) {
                                putBannerMap(key, getBannerImage(fileName));
                            } else {
                                putBannerMap(key, null);
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                readFlg = false;
                FuncSendError.writeLog(getApplicationContext(), e);
            } catch (JSONException e) {
                readFlg = false;
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            return readFlg;
        }
    }

    /**
     * Fetches the type 7 banner's path and link on a background thread without any dialog. It then
     * starts AsyncConnectTopMultiBanner whether or not the fetch succeeded.
     */
    private class AsyncGetExtraBanner extends  AsyncTask<Void, Integer, Void> {

        private static final String TRAN_NAME = "AsyncGetExtraBanner";
        /** リトライ回数. */
        private int retryCount = 0;

        @Override
        protected Void doInBackground(final Void... params) {
            ApiTraceLog.LogD(getApplicationContext(), TRAN_NAME + " ：doInBackground：START");
            getExtraBannerData();
            ApiTraceLog.LogD(getApplicationContext(), TRAN_NAME + " ：doInBackground：END");
            return null;
        }

        @Override
        protected void onPostExecute(final Void param) {
            ApiTraceLog.LogD(getApplicationContext(), TRAN_NAME + " ：onPostExecute：START");
            // This runs on the UI thread once the background fetch ends, even after every attempt
            // failed, so the top connection always follows.
            new AsyncConnectTopMultiBanner().execute();
            ApiTraceLog.LogD(getApplicationContext(), TRAN_NAME + " ：onPostExecute：END");
        }

        /**
         * Makes at most six attempts, because retryCount is checked before it is incremented.
         * Attempts run at counts 0 through 5, and the loop returns when the attempt at 5 fails. A
         * null download, unreadable data and an exception each count as a failed attempt, and
         * there is no delay between attempts.
         */
        protected void getExtraBannerData() {
            byte[] callBackData = null;
            boolean readFlg = false;

            while (true) {
                try {
                    callBackData = ApiDlLeadGetLinkInfo.getData(7);
                    // 接続成功
                    if (callBackData != null) {
                        ApiTraceLog.LogD(getApplicationContext(), "getExtraBannerData：GET DATA");
                        // 取得データが存在する場合
                        readFlg = this.readCallBackData(callBackData);
                        if (readFlg) {
                            // JSONデータが正しく取得できた
                            ApiTraceLog.LogD(getApplicationContext(), "getExtraBannerData：RESOLVE DATA");
                            return;
                        } else {
                            ApiTraceLog.LogD(getApplicationContext(), "getExtraBannerData：NOT RESOLVE DATA");
                        }
                    }
                } catch (Exception e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }

                ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);
                if (retryCount >= 5) {
                    return;
                } else {
                    retryCount++;
                }
            }
        }

        /**
         * Type 7 is stored only when both the image path and the link are non-empty. Otherwise
         * nothing is stored, yet true is still returned and the retry loop ends. The bitmap is
         * downloaded here, so a failed image download stores null while the name and URL remain;
         * isBannerEmpty(7) then reports the type as empty.
         */
        protected boolean readCallBackData(final byte[] callBackData) {
            boolean readFlg = true;
            JSONObject jobj = null;
            try {
                jobj = ApiCreateWiget.returnEncodingCode(callBackData);
                if(jobj != null) {
                    String imagePath = jobj.optString("lead_img_path");
                    String url = jobj.optString("lead_url");
                    if(!"".equals(imagePath) && !"".equals(url)) {
                        putTopGuideImageNameMap(7, imagePath);
                        putTopGuideImageUrlMap(7, url);
                        putBannerMap(7, getBannerImage(imagePath));
                    }
                }
            } catch (Exception e) {
                readFlg = false;
                FuncSendError.writeLog(getApplicationContext(), e);
            }
            return readFlg;
        }
    }

    /**
     * バナー画像を取得します。 バナー画像はイメージサーバから取得します。
     *
     * @return Bitmap 取得したバナー用bitmap
     */
    private Bitmap getBannerImage(String imagePath) {
        // Uses the same six-attempt scheme as getExtraBannerData. Each attempt downloads the bytes
        // from the full path and decodes them, blocking the calling thread. A null download, a
        // failed decode or an exception is a failed attempt, and after the sixth failure null is
        // returned.
        boolean typeJudge = true;
        int retryCount = 0;
        Bitmap bitmap = null;

        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");
        while (typeJudge) {
            byte[] callBackData = null;
            try {
                // イメージサーバよりバイナリを取得
                ApiTraceLog.LogD(getApplicationContext(), imagePath);
                callBackData = ApiGetBinaryFromServer.getBinaryFromFullPath(imagePath);

                if (callBackData != null) {
                    ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");
                    bitmap = ApiBitmapByte.getBitmapFromByte(callBackData);
                    if (bitmap != null) {
                        typeJudge = false;
                        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");
                    } else {
                        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：NOT RESOLVE DATA");
                    }
                }
            } catch (Exception e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }
            if (typeJudge) {
                ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);
                if (retryCount >= 5) {
                    typeJudge = false;
                } else {
                    retryCount++;
                }
            }
        }
        ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");
        return bitmap;
    }

    /**
     * ダウンロードしたバナー画像を表示します。
     */
    @Override
    protected void initBanner() {
        // In two-slot mode the normal container eachlink1 is hidden and eachlink2 is shown. Normal
        // mode does the reverse and leaves the banner to the base class.
        if (FuncMultiBanner.isProvide(getApplicationContext())) {
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : ２枠対応版");
            LinearLayout tmp = (LinearLayout) findViewById(R.id.eachlink1);
            if (tmp != null) {
                tmp.setVisibility(View.INVISIBLE);
            }
            tmp = (LinearLayout) findViewById(R.id.eachlink2);
            if (tmp != null) {
                tmp.setVisibility(View.VISIBLE);
            }

            Bitmap bmap = null;

            // Walks define.BANNER_TYPE_ID by index, but only as far as buttonBannerViewId reaches.
            // Index 0 therefore goes to button_top_eachlink2 and index 1 to button_top_eachlink3.
            // A type without a bitmap hides its button and drops its listeners; a shown button
            // gets a click listener but no touch listener.
            int count = define.BANNER_TYPE_ID.length;
            for (int index = 0; index < count; index++) {
                if (getBannerMap() != null && buttonBannerViewId.length > index) {
                    imageBannerButton[index] = (ImageButton) findViewById(buttonBannerViewId[index]);
                    bmap = getBannerMap().get(define.BANNER_TYPE_ID[index]);
                    if (bmap == null) {
                        imageBannerButton[index].setOnClickListener(null);
                        imageBannerButton[index].setOnTouchListener(null);
                        imageBannerButton[index].setVisibility(View.INVISIBLE);
                    } else {
                        // イーチリンクリンクボタンに画像をセットする
                        imageBannerButton[index].setImageBitmap(bmap);
                        imageBannerButton[index].setOnClickListener(getButtonOnClickListener());
                        imageBannerButton[index].setOnTouchListener(null);
                        imageBannerButton[index].setVisibility(View.VISIBLE);
                    }
                }
            }

            // The popup is considered only after the fixed buttons are bound, because showBanner
            // then removes listeners from the base screen's buttons.
            popupBannerDrawable();
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
        } else {
            ApiTraceLog.LogD(getApplicationContext(), "initBanner : 通常版");
            LinearLayout tmp = (LinearLayout) findViewById(R.id.eachlink1);
            if (tmp != null) {
                tmp.setVisibility(View.VISIBLE);
            }
            tmp = (LinearLayout) findViewById(R.id.eachlink2);
            if (tmp != null) {
                tmp.setVisibility(View.INVISIBLE);
            }

            super.initBanner();
        }

    }

    @Override
    protected void internalWebviewDrawable(int webPageKind) {
        ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#newsDrawable :START");

        // For the news page (kind 1), while the popup is shown the news stays closed and a flag of
        // 0 is saved back unchanged. Otherwise the news is drawn, and when it is enabled and not
        // yet shown the flag is saved as 1. Other kinds go straight to the base class.
        if (webPageKind == 1) {
            if (isShowPopupBanner) {
                ApiTraceLog.LogD(getApplicationContext(), "show popup banner");
                if (topNewsDisplayFlag == 1 && dispNews == 0) {
                    ApiPreferences.saveAppliNewsFlag(getApplicationContext(), dispNews);
                }
                super.closeNewsPage();
            } else {
                ApiTraceLog.LogD(getApplicationContext(), "show news");
                if (topNewsDisplayFlag == 1 && dispNews == 0) {
                    ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
                }
                super.internalWebviewDrawable(1);
            }
        } else {
            super.internalWebviewDrawable(webPageKind);
        }
        ApiTraceLog.LogD(getApplicationContext(), "ViewTOPMultiBanner#internalWebviewDrawable :END");

    }
    /**
     * ダウンロードしたバナー画像を表示します.
     */
    protected void popupBannerDrawable() {
        // The type 7 banner has priority and is shown on every call while present, without
        // touching the display period. Otherwise FuncMultiBanner decides from spanDispPopupbanner
        // whether a popup is due, and the display is recorded even if type 4 then turns out to be
        // empty.
        if (isExtraBanner && !isBannerEmpty(7)) {
            showBanner(bannerMap.get(7));
        } else if (FuncMultiBanner.isDispPopupBanner(getApplicationContext(), spanDispPopupbanner)) {
            FuncMultiBanner.setDispPopupBanner(getApplicationContext());
            if (!isPopupBannerEmpty()) {
                showBanner(bannerMap.get(4));
            }
        }
    }

    private void showBanner(final Bitmap bmap) {
        // The news flag is read before the news page is closed, so the close-button handler can
        // later decide whether to reopen the news.
        dispNews = ApiPreferences.loadAppliNewsFlag(getApplicationContext());
        super.closeNewsPage();
        isShowPopupBanner = true;
        // The popup is inflated before its buttons are looked up, because findViewById finds them
        // only after setInflaterBanner has added the layout.
        setInflaterBanner();
        int cnt_id = bannerButtonId.length;
        for (int i = 0; i < cnt_id; i++) {
            popImageButton[i] = (ImageButton) findViewById(bannerButtonId[i]);
            popImageButton[i].setOnClickListener(getButtonOnClickListener());
            popImageButton[i].setOnTouchListener(getButtonOnTouchListener());
        }
        ImageView popupBanner = (ImageView) findViewById(R.id.popup_banner);
        popupBanner.setImageBitmap(bmap);

        // The base screen's buttons lose their listeners so that only the popup reacts while it is
        // open. blackPermeationBg is then rebound to the view found under imageBlackPermeation,
        // the one the close handler hides.
        int jcount = imageButton.length;
        for (int j = 0; j < jcount; j++) {
            imageButton[j].setOnClickListener(null);
            imageButton[j].setOnTouchListener(null);
        }

        blackPermeationBg = (ImageView) findViewById(R.id.imageBlackPermeation);
    }

    /**
     * インフレータを作成し、パネル及び内部ボタンを各設定にします。
     */
    protected void setInflaterBanner() {
        // Inflates view_dl_popup without a parent and adds it on top of FrameLayoutTop.
        // frameLayoutBanner keeps the reference that removeInflaterBanner needs, and each call
        // adds a new popup layer.
        frameLayoutTop = (FrameLayout) findViewById(R.id.FrameLayoutTop);
        frameLayoutBanner = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.view_dl_popup, null);
        frameLayoutTop.addView(this.frameLayoutBanner);
        frameLayoutBanner.setVisibility(View.VISIBLE);
    }

    /**
     * 各ボタン及び各ViewのBitmapのリサイクル、メモリの開放を行います。
     */
    protected void closePopupbanner() {
        // Called both from the close button and from finishActivity. The null check skips view
        // removal when no popup was inflated, and System.gc only requests a collection.
        ApiUtility.cleanupView(popImageButton);
        if (frameLayoutBanner != null) {
            removeInflaterBanner();
        }
        isShowPopupBanner = false;
        System.gc();
    }

    /**
     * インフレータからパネルを閉じ、本クラスのフレームレイアウトからインフレータを削除します。
     */
    protected void removeInflaterBanner() {
        // Requires frameLayoutBanner to be non-null and frameLayoutTop to be set by
        // setInflaterBanner; closePopupbanner checks the first of these before calling.
        frameLayoutBanner.setVisibility(View.GONE);
        frameLayoutTop.removeView(frameLayoutBanner);
        frameLayoutBanner = null;
    }

    protected Map<Integer, String> getTopGuideImageNameMap() {
        return topGuideImageNameMap;
    }

    @SuppressLint("UseSparseArrays")
    protected void putTopGuideImageNameMap(final Integer key, final String value) {
        // Lazy creation covers a put made after finishActivity has nulled the map. The initial
        // capacity comes from the number of banner types, and the other two put methods follow the
        // same rule.
        if (topGuideImageNameMap == null) {
            topGuideImageNameMap = new HashMap<Integer, String>(define.BANNER_TYPE_ID.length);
        }
        topGuideImageNameMap.put(key, value);
    }

    protected Map<Integer, String> getTopGuideImageUrlMap() {
        return topGuideImageUrlMap;
    }

    @SuppressLint("UseSparseArrays")
    protected void putTopGuideImageUrlMap(final Integer key, final String value) {
        if (topGuideImageUrlMap == null) {
            topGuideImageUrlMap = new HashMap<Integer, String>(define.BANNER_TYPE_ID.length);
        }
        topGuideImageUrlMap.put(key, value);
    }

    protected Map<Integer, Bitmap> getBannerMap() {
        return bannerMap;
    }

    @SuppressLint("UseSparseArrays")
    protected void putBannerMap(final Integer key, final Bitmap value) {
        if (bannerMap == null) {
            bannerMap = new HashMap<Integer, Bitmap>(define.BANNER_TYPE_ID.length);
        }
        bannerMap.put(key, value);
    }

    private boolean isPopupBannerEmpty() {
        // A span of 0 or less disables the popup regardless of images. For example, span 0 returns
        // true even when a type 4 bitmap exists.
        return (spanDispPopupbanner <= 0) ? true : isBannerEmpty(4);
    }

    private boolean  isBannerEmpty(int typeId) {
        // A type counts as empty when either map is missing, when it has no bitmap, or when its
        // URL is null or empty. Both an image and a usable link are needed before the popup or a
        // link action uses it.
        return bannerMap == null || bannerMap.get(typeId) == null
                || topGuideImageUrlMap == null || topGuideImageUrlMap.get(typeId) == null
                || "".equals(topGuideImageUrlMap.get(typeId));
    }

}
