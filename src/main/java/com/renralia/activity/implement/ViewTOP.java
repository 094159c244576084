/*
 * Drives the top screen. On start it shows a progress indicator and, on a background task, polls
 * the app-status endpoint for maintenance and force-update flags. It then opens the maintenance
 * screen, shows an update dialog, or fetches top-screen data: banner path and link, news file name
 * and flag, and a last-update stamp. That data either sends the user to a first-download screen or
 * lets the buttons, frame animation and banner be drawn, after which a second task downloads the
 * banner bitmap and may open the news page once. The news and campaign pages sit in a WebView
 * overlay whose client intercepts every link and maps it to in-app screens, installed apps or
 * confirmation dialogs. Both network tasks loop through retry and error dialogs and share
 * connectRetryCount and the inherited dialog flags.
 */
package com.renralia.activity.implement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.AppKoiGame;
import com.renralia.activity.VLViewTOPActivity;
import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiDlGetStatus;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncInvitation;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncV2Player;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOP画面<br>
 */
public class ViewTOP extends VLViewTOPActivity {

    /**
     * Value handed back by getViewName to the inherited screen logic.
     */
    private static final String VIEW_NAME = "TOP画面";                       // ViewName

    /**
     * Passed to internalWebviewDrawable, which tests only for NEWS_PAGE, so CANPAIGN_PAGE or any
     * other value loads the campaign URL.
     */
    protected static final int NEWS_PAGE = 1; // ボタンを押したとき どのページへ遷移するのかflag
    protected static final int CANPAIGN_PAGE = 2; // ボタンを押したとき どのページへ遷移するのかflag

    /**
     * Built once in initSetting and attached to every menu button; kept in a field so the close
     * action can reattach it after the news overlay detaches all listeners.
     */
    private View.OnTouchListener buttonOnTouchListener = null;

    private View.OnClickListener buttonOnClickListener = null;


    /**
     * Frame animation read back from imageAnim's background in initScreenDrawable and dropped in
     * finishActivity.
     */
    private AnimationDrawable animation = null;

    protected ImageView imageAnim = null;


    // Button ID
    private ImageButton buttonStory = null;                        // 【ボタン】ストーリー選択画面へ
    private ImageButton buttonConOrPro = null;                     // 【ボタン】前回読んでたストーリー
    private ImageButton buttonCatalog = null;                      // 【ボタン】エキストラコンテンツ
    private ImageButton buttonHelp = null;                         // 【ボタン】ヘルプ
    private ImageButton buttonInfo = null;                         // 【ボタン】インフォ
    private ImageButton buttonOption = null;                       // 【ボタン】設定

    /**
     * Banner button held in slot 6; it stays hidden until initBanner has a downloaded bitmap to
     * show.
     */
    private ImageButton buttonEachlink = null;                     // 【ボタン】バナー
    protected ImageButton buttonCampaign = null;                     // 【ボタン】キャンペーン

    private ImageButton buttonInvitation = null;                     // 【ボタン】招待

    /**
     * Dim overlay made visible while the news WebView is open and hidden again when the close
     * button is tapped.
     */
    protected ImageView blackPermeationBg = null;

    /**
     * Built when the instance is created, from fields that are still null at that moment, so all
     * eight slots start null; initScreenDrawable stores each found view by index and initBanner
     * later replaces slot 6. The indices line up with buttonViewId and buttonDrawableId.
     */
    protected final ImageButton[] imageButton = {
            buttonStory, // 00
            buttonConOrPro, // 01
            buttonCatalog, // 02
            buttonHelp, // 03
            buttonInfo, // 04
            buttonOption, // 05
            buttonEachlink, // 06
            buttonInvitation // 07
    };

    // idを記憶
    private final int[] buttonViewId = {R.id.button_top_story, // 00
            R.id.buuton_top_procon, // 01
            R.id.button_top_catalog, // 02
            R.id.button_top_help, // 03
            R.id.button_top_info, // 04
            R.id.button_top_option, // 05
            R.id.button_top_eachlink, // 06
            R.id.button_top_invite // 07
    };

    // idを記憶
    private final int[] buttonDrawableId = {R.drawable.button_top_story, // 00
            R.drawable.button_top_next, // 01
            R.drawable.button_top_catalog, // 02
            R.drawable.button_top_question, // 03
            R.drawable.button_top_info, // 04
            R.drawable.button_top_setting, // 05
            R.drawable.eachlink_topbottom_sp, // 06
            R.drawable.ban_top_incen // 07
    };

    /**
     * Filled from lead_img_path and lead_url in readCallBackData; optString yields an empty string
     * for a missing key, which makes getTopBanner skip the download.
     */
    private String topGuideImagePath;                               // Top案内バナー画像パス
    private String topGuideImageUrl;                                // Top案内バナーURL

    /**
     * Inserted into define.url_news when the news page is built; the flag below is 1 when the
     * server marks news as updated, and optInt gives 0 when the key is absent.
     */
    private String topNewsDisplayFileName;                          // News画面ファイル名
    protected int topNewsDisplayFlag;                               // News案内フラグ

    /**
     * Server stamp from last_update, compared with the saved stamp in
     * AsyncConnectTop.onPostExecute to decide whether a first download is needed.
     */
    private int topDlLastUpdateDate;                                // TOP画面通信時　最終DL完了日

    /**
     * Query marker whose trailing text is taken as the external URL; it is 18 characters long, so
     * the extracted URL starts 18 characters after where the marker is found.
     */
    private static final String EXTERNAL_LINK_URL = "external_link_url="; // 外部リンク
    /**
     * Decoded on the banner task's worker thread and handed to initBanner on the UI thread;
     * released through ApiUtility.cleanupBitmap in finishActivity.
     */
    private Bitmap bannerBitmap = null;                                 // バナーBitmap
    private ImageButton buttonClose = null;                         // 【ボタン】Newsクローズ
    private WebView internalWebView = null;                         // インターナルWebview
    private FrameLayout frameLayoutNews = null;                     // News画面へ遷移用レイアウト
    protected FrameLayout frameLayoutTop = null;                        // TOP用レイアウト
    /**
     * Target for ACTION_OPEN_BROWSER: the WebView client stores it before showing a confirmation
     * dialog, and webConnectDialogAction reads it back through getOpenBrowserUrl.
     */
    private String openBrowserUrl = "";                             // ブラウザ起動URL
    /**
     * Owner for every dialog shown by the tasks and the WebView client; set to this in
     * initActivity before any task can show a dialog.
     */
    private Activity mainActivity = null;
    // 通信回数
    protected int connectRetryCount = 0;                            // 通信(再トライ)回数
    // override アクション
    private static final int ACTION_KOI_CATALOG = 1;                // コンテンツカタログ画面
    /**
     * Action ids handed to dialog listeners and switched on in webConnectDialogAction to choose
     * the URL.
     */
    private static final int ACTION_BANNER = 2;                // バナー
    private static final int ACTION_OPEN_BROWSER = 3;               // ブラウザ

    private static final int ACTION_FB = 4;                // FB

    // ------------------
    // アプリ状態チェック
    // ------------------

    // ダイアログフラグ
    protected static final int DIALOG_CONNECT_RETRY = 1;            // 通常ダイアログ：通信リトライ
    /**
     * Progress codes published by AsyncConnectTop and mapped to dialogs in its own callDialog.
     */
    protected static final int DIALOG_CONNECT_ERROR = 2;            // 通常ダイアログ：エラー 通信エラー
    protected static final int DIALOG_APPLI_ERROR = 3;              // 通常ダイアログ：エラー アプリエラー
    protected static final int DIALOG_DATA_ERROR = 4;               // 通常ダイアログ：エラー データエラー

    // ダイアログフラグ
    private static final int FU_DIALOG_CONNECT_RETRY = 201;            // 通常ダイアログ：通信リトライ
    /**
     * Status-check codes are all above 200 because ViewCheckAppliStatus.onProgressUpdate forwards
     * only values over 200; this covers 201 to 204 and FU_DIALOG_FORCE_UPDATE at 300.
     */
    private static final int FU_DIALOG_CONNECT_ERROR = 202;            // 通常ダイアログ：エラー 通信エラー
    private static final int FU_DIALOG_APPLI_ERROR = 203;              // 通常ダイアログ：エラー アプリエラー
    private static final int FU_DIALOG_DATA_ERROR = 204;               // 通常ダイアログ：エラー データエラー
    private static final int FU_DIALOG_FORCE_UPDATE = 300;          // アプリ更新ダイアログ

    /**
     * Set to 1 by the status response to demand an update; written on the worker thread in
     * readCallBackVersionData and read in onPostExecute, where maintenance is checked first.
     */
    private int forceUpdateFlag = 0; // 強制アプリ更新フラグ
    private int maintenanceFlag = 0;        // メンテナンスフラグ

    /**
     * Runs the whole start-up sequence through initActivity.
     */
    public void create(Bundle savedInstanceState) {

        initActivity();
    }

    /**
     * Releases views, bitmaps and listeners through finishActivity.
     */
    public void destroy() {
        finishActivity();
    }

    /**
     * Gives a menu button a pressed look. On ACTION_DOWN it loads the button's drawable by
     * matching index in buttonDrawableId and passes it through ApiCreateWiget.getOnButton; on
     * ACTION_UP it reloads the plain drawable. Buttons without a drawable and the banner in slot 6
     * are left alone, and slot 7 hands the event to FuncInvitation.
     */
    @Override
    public void touchAction(View view, MotionEvent event) {

        // Excluding slot 6 keeps the downloaded banner bitmap from being replaced by the eachlink
        // drawable on touch.
        if ((((ImageButton) view).getDrawable() != null) && (view != imageButton[6])) {

            if (view == imageButton[7]) {
                // INVITATION
                FuncInvitation.touchAction(view, event);
            } else {

                // Finds the touched button's index so the same index selects its drawable id; for
                // example, the help button at index 3 reloads button_top_question.
                int length = imageButton.length;
                for (int i = 0; i < length; i++) {
                    if (view == imageButton[i]) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            Bitmap onBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),
                                    buttonDrawableId[i]);
                            onBitmap = ApiCreateWiget.getOnButton(onBitmap);

                            ((ImageButton) view).setImageBitmap(onBitmap);

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {

                            Bitmap normalBitmap = ApiBitmapByte.getBitmap(getApplicationContext(),
                                    buttonDrawableId[i]);
                            ((ImageButton) view).setImageBitmap(normalBitmap);

                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches menu clicks by view id. Navigation buttons play se_01 and leave the screen, info
     * opens the news overlay, catalog and banner ask for confirmation before opening a website,
     * and the close button tears the overlay down. A failing sound effect is only logged, so the
     * action still runs.
     */
    @Override
    public void clickAction(final View view) {

        switch (view.getId()) {

            // --------------------------------------------------------------------------------
            // 各画面へ遷移
            // --------------------------------------------------------------------------------

            case R.id.button_top_story:

            // These five ids fall through to one shared path; moveNextActivity picks the target
            // screen by the same id.
            case R.id.buuton_top_procon:

            case R.id.button_top_option:

            case R.id.button_top_help:

            case R.id.button_top_invite:

                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                moveNextActivity(view);

                break;

            // --------------------------------------------------------------------------------
            // インフォWebview表示
            // --------------------------------------------------------------------------------
            case R.id.button_top_info:

                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                // Opens the news page, which also removes every menu button's listeners until the
                // overlay is closed.
                internalWebviewDrawable(NEWS_PAGE);
                view.setClickable(true);

                break;

            // --------------------------------------------------------------------------------
            // コンテンツカタログ表示
            // --------------------------------------------------------------------------------
            case R.id.button_top_catalog:

                // The confirmation dialog is shown only while the button reports itself clickable.
                if (view.isClickable()) {

                    try {
                        ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                    } catch (IOException e) {
                        FuncSendError.writeLog(getApplicationContext(), e);
                    }

                    // The listener carries ACTION_KOI_CATALOG, one of the ids
                    // webConnectDialogAction switches on to choose the URL.
                    ApiCreateDialog.showTwoButtonDialog(this, define.EXPRESSION_WEBSITE_MSG,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppKoiGame.WebSiteOnClickListener(ACTION_KOI_CATALOG, view));

                }

                break;

            // --------------------------------------------------------------------------------
            // バナー表示
            // --------------------------------------------------------------------------------
            case R.id.button_top_eachlink:

                if (view.isClickable()) {

                    try {
                        ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                    } catch (IOException e) {
                        FuncSendError.writeLog(getApplicationContext(), e);
                    }

                    // ACTION_BANNER makes webConnectDialogAction use the lead_url stored from the
                    // top-screen response.
                    ApiCreateDialog.showTwoButtonDialog(this, define.EXPRESSION_WEBSITE_MSG,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppKoiGame.WebSiteOnClickListener(ACTION_BANNER, view));

                }

                break;

            // --------------------------
            // インフォWebviewクローズ
            // --------------------------
            case R.id.buttonClose:

                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }

                // Reattaches the shared listeners that internalWebviewDrawable removed from all
                // eight buttons, which relies on initScreenDrawable having filled every slot.
                int length = imageButton.length;

                for (int i = 0; i < length; i++) {

                    imageButton[i].setOnClickListener(buttonOnClickListener);
                    imageButton[i].setOnTouchListener(buttonOnTouchListener);

                }

                blackPermeationBg.setVisibility(View.INVISIBLE);

                // The dim overlay is hidden first; then the WebView, close button and inflated
                // layout are released.
                closeNewsPage();
                view.setClickable(true);

                break;

        }

    }

    @Override
    protected String getViewName() {
        return VIEW_NAME;

    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id looked up in this screen, including FrameLayoutTop,
        // imageAnim and imageBlackPermeation.
        return R.layout.view_dl_snded_title;
    }

    /**
     * Start-up order matters: the dialog owner is recorded, the listeners are built so
     * initScreenDrawable can attach them later, and the status check is launched. On success that
     * check chains to AsyncConnectTop and then AsyncDlTopBanner.
     */
    @Override
    protected void initActivity() {
        setActivity(this);

        initSetting();

        // まずアプリ状態をチェックする
        new ViewCheckAppliStatus().execute();

    }

    /**
     * Releases the animation, the button views, the banner bitmap, the invitation helper and both
     * listeners, then requests garbage collection.
     */
    @Override
    protected void finishActivity() {
        animation = null;
        ApiUtility.cleanupView(imageAnim);
        imageAnim = null;

        ApiUtility.cleanupView(imageButton);
        ApiUtility.cleanupBitmap(bannerBitmap);
        bannerBitmap = null;

        FuncInvitation.finish();

        buttonOnTouchListener = null;
        buttonOnClickListener = null;
        System.gc();

    }

    /**
     * 【protected】others move process area<br>
     *
     * @param view
     */
    protected void moveNextActivity(View view) {

        // Builds the intent for the tapped navigation button, starts it and finishes this screen
        // so it does not stay on the back stack.
        Intent nextIntent = null;

        switch (view.getId()) {

            // --------------------------------------------------------------------------------
            // ストーリー選択画面へ遷移
            // --------------------------------------------------------------------------------

            case R.id.button_top_story:

                nextIntent = ViewEnum.GENRE.getIntent(getApplicationContext());
                // Story selection always opens with season id 1.
                nextIntent.putExtra("put_extra_season_id", 1);
                break;

            // ----------------------------------------------------
            // 前回読んでたストーリー
            // ----------------------------------------------------
            case R.id.buuton_top_procon:

                nextIntent = ViewEnum.CONTINUE.getIntent(getApplicationContext());

                break;

            // -----------------------------------------------------
            // 設定画面
            // ------------------------------------------------------
            case R.id.button_top_option:

                nextIntent = ViewEnum.SETTING.getIntent(getApplicationContext());

                break;

            // -----------------------------------------------------
            // ヘルプ画面
            // ------------------------------------------------------
            case R.id.button_top_help:

                nextIntent = ViewEnum.HELP.getIntent(getApplicationContext());

                break;

            // ----------------------------------------------------
            // メニューの招待画面へ遷移
            // ----------------------------------------------------
            case R.id.button_top_invite:

                nextIntent = ViewEnum.INVITATION.getIntent(getApplicationContext());

                break;
        }
        startActivity(nextIntent);

        finish();

    }

    /**
     * Resolves the URL for an action id. Only when an active network is connected does it pass
     * that URL to VLinkManager.openStoreLink with the app uid and start ViewTOPMultiBanner. URLs
     * containing define.VLINK_PARAM use multiStartActivity; others first finish the Unity side and
     * raise VLViewUnityActivity.finishFlag. With no connection nothing happens.
     */
    @Override
    public void webConnectDialogAction(int actionId) {
        // This local shadows the field of the same name; the field is read only through
        // getOpenBrowserUrl in the ACTION_OPEN_BROWSER case.
        String openBrowserUrl = null;
        switch (actionId) {
            // カタログへ遷移
            case ACTION_KOI_CATALOG:
                openBrowserUrl = "http://catalog.example/index/?";
                break;
            case ACTION_BANNER:
                openBrowserUrl = getTopBannerImageLink();
                break;
            case ACTION_OPEN_BROWSER:
                openBrowserUrl = getOpenBrowserUrl();
                break;
            case ACTION_FB:

                // A non-null class name means the app package was found, which selects the app's
                // own URI scheme instead of the web page.
                String appClassName = isFaceBookApp();

                if (appClassName == null) {
                    // fbアプリがインストールされていない場合はWebで開く
                    openBrowserUrl = "https://www.facebook.com/000000000000000";
                } else {
                    // fbアプリで開く
                    openBrowserUrl = "fb://page/000000000000000";
                }
                break;
        }

        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Starts as true and is cleared only when getActiveNetworkInfo returns a connected
        // network, so null network info counts as offline.
        boolean isAirplaneModeOn = true;
        // 接続状態条件分岐
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && (info.isConnected())) {
            isAirplaneModeOn = false;
        }

        if (!isAirplaneModeOn) {
            Intent nextIntent = new Intent(getApplicationContext(), ViewTOPMultiBanner.class);
            // CLEAR_TOP closes any activities above an existing ViewTOPMultiBanner in the task
            // instead of stacking another copy.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VLinkManager.openStoreLink(this, openBrowserUrl, "25", "80",
                    ApiPreferences.loadAplUid(getApplicationContext()));
            // indexOf returns -1 when the marker is absent, which selects the branch that finishes
            // the Unity side first.
            if (openBrowserUrl.indexOf(define.VLINK_PARAM) != -1) {
                multiStartActivity(nextIntent);
            } else {
                finishIncludeUnity();
                VLViewUnityActivity.finishFlag = true;
                startActivity(nextIntent);
            }
        }
    }

    /**
     * Returns the class name of the first activity from the checked package that handles a
     * plain-text ACTION_SEND, or null when there is none; ACTION_FB uses only the null test.
     */
    private String isFaceBookApp() {

        String className = null;
        String packageName = "com.facebook.katana";

        // 端末にインストールされているアプリを確認
        PackageManager pm = getApplicationContext().getPackageManager();

        // 送信用の画面だけを取得するためにSEND/TEXT_TYPE属性でフィルタリング
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // MATCH_DEFAULT_ONLY limits results to activities that declare the DEFAULT category; the
        // raw List is cast element by element below.
        List homeActivities = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        // お目当てのアプリを抜き出し
        for (Iterator iter = homeActivities.iterator(); iter.hasNext(); ) {
            ResolveInfo ri = (ResolveInfo) iter.next();
            ActivityInfo ai = ri.activityInfo;

            if (ai.packageName.equals(packageName)) {
                className = ai.name;
                break;
            }
        }

        return className;
    }

    /**
     * inital setting
     */
    protected void initSetting() {

        // Both listeners come from the parent and must exist before initScreenDrawable and
        // initBanner attach them.
        buttonOnTouchListener = getButtonOnTouchListener();
        buttonOnClickListener = getButtonOnClickListener();

    }

    /**
     * 【protected】button & animation resource draw operation
     */
    protected void initScreenDrawable() {

        // Runs only after the top-screen data is accepted; every later use of imageButton and
        // blackPermeationBg depends on this having run.
        int length = imageButton.length;
        ImageButton tmpBtn;
        for (int i = 0; i < length; i++) {
            tmpBtn = (ImageButton) findViewById(buttonViewId[i]);
            // The banner stays invisible here because its image arrives later from
            // AsyncDlTopBanner.
            if (tmpBtn.getId() == R.id.button_top_eachlink) {
                // 各リンクバナー判定
                tmpBtn.setVisibility(View.INVISIBLE);
            } else if (tmpBtn.getId() == R.id.button_top_invite) {
                // 招待ボタン
                FuncInvitation.createButton(getApplicationContext(), tmpBtn, buttonOnClickListener, buttonOnTouchListener);
            } else {
                tmpBtn.setVisibility(View.VISIBLE);
                tmpBtn.setOnClickListener(buttonOnClickListener);
                tmpBtn.setOnTouchListener(buttonOnTouchListener);
            }
            // Every slot is filled, including the hidden banner and the invitation button, so
            // later loops over all eight find the views.
            imageButton[i] = tmpBtn;
        }

        imageAnim = (ImageView) findViewById(R.id.imageAnim);
        imageAnim.setVisibility(View.VISIBLE);
        // The animation is the background drawable, so it is read back through getBackground and
        // started; setting the resource alone does not run it.
        imageAnim.setBackgroundResource(R.anim.top_animation);
        animation = (AnimationDrawable) imageAnim.getBackground();
        animation.start();

        blackPermeationBg = (ImageView) findViewById(R.id.imageBlackPermeation);

    }

    /**
     * 【protected】banner button draw operation<br>
     */
    protected void initBanner() {

        // Does nothing when the banner download failed or was skipped, so the button stays hidden
        // as initScreenDrawable left it.
        if (bannerBitmap != null) {

            ApiTraceLog.LogD(getApplicationContext(), "initBanner : START");

            // バナー画像をセット
            imageButton[6] = (ImageButton) findViewById(R.id.button_top_eachlink);
            // The banner gets its listeners only here, because initScreenDrawable left it without
            // them.
            imageButton[6].setImageBitmap(bannerBitmap);

            imageButton[6].setOnClickListener(buttonOnClickListener);
            imageButton[6].setOnTouchListener(buttonOnTouchListener);
            imageButton[6].setVisibility(View.VISIBLE);

            ApiTraceLog.LogD(getApplicationContext(), "initBanner : END");
        }

    }

    /**
     * 【protected】setting process activity
     *
     * @param activity
     */
    protected void setActivity(Activity activity) {
        mainActivity = activity;
    }

    /**
     * 【protected】getting process activity
     *
     * @return
     */
    protected Activity getActivity() {
        return mainActivity;
    }

    /**
     * 【protected】getting banner image path
     *
     * @return
     */
    protected String getTopBannerImagePath() {

        return topGuideImagePath;

    }

    /**
     * 【protected】setting banner image path
     */
    protected void setTopBannerImagePath(String url) {

        topGuideImagePath = url;

    }

    /**
     * 【protected】getting banner image link
     *
     * @return
     */
    protected String getTopBannerImageLink() {

        return topGuideImageUrl;

    }

    /**
     * 【protected】setting banner image link
     */
    protected void setTopBannerImageLink(String url) {

        topGuideImageUrl = url;

    }

    /**
     * 【protected】setting news file name<br>
     *
     * @param string
     */
    protected void setTopNewsDisplayFileName(String string) {

        this.topNewsDisplayFileName = string;

    }

    /**
     * 【protected】setting news display flag<br>
     *
     * @param flag
     */
    protected void setTopNewsDisplayFlag(int flag) {

        this.topNewsDisplayFlag = flag;

    }

    /**
     * 【protected】download finish recording<br>
     *
     * @param dlDate
     */
    protected void setTopDlLastUpdateDate(int dlDate) {

        // Stored as an int and compared numerically with the saved stamp, so a newer stamp must be
        // a larger number.
        this.topDlLastUpdateDate = dlDate;

    }

    /**
     * 【protected】InternalWebview Drawing Process<br>
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void internalWebviewDrawable(int newsPage) {

        // Builds the news or campaign overlay: it inflates the layout over the top screen, wires
        // the close button, creates the WebView with a link-intercepting client and loads a URL
        // formatted with the app uid. It then removes every menu button's listeners and shows the
        // dim overlay, so taps reach only the overlay until the close button reattaches them.
        ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：internalWebviewDrawable：START");

        setInflater();

        buttonClose = (ImageButton) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(buttonOnClickListener);
        buttonClose.setOnTouchListener(buttonOnTouchListener);

        // create internal web view
        internalWebView = createDefaultSettingWebView(R.id.newsWebView);

        // [setting]
        // スクロールバーを表示する
        internalWebView.setVerticalScrollBarEnabled(true);
        internalWebView.requestFocus(View.FOCUS_DOWN);
        internalWebView.setWebViewClient(createWebViewClient());
        String url = null;

        // NEWS_PAGE fills url_news with the news file name and the uid; any other value fills
        // url_campaign with the uid alone.
        if (newsPage == NEWS_PAGE) {
            url = String.format(define.url_news, topNewsDisplayFileName,
                    ApiPreferences.loadAplUid(getApplicationContext()));
        } else {
            url = String.format(define.url_campaign,
                    ApiPreferences.loadAplUid(getApplicationContext()));
        }

        internalWebView.loadUrl(url);

        int length = imageButton.length;

        for (int i = 0; i < length; i++) {

            imageButton[i].setOnClickListener(null);
            imageButton[i].setOnTouchListener(null);
        }

        blackPermeationBg.setVisibility(View.VISIBLE);

        ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：internalWebviewDrawable：end");

    }

    /**
     * 【protected】news page web client, html interlockig processing
     *
     * @return
     */
    protected WebViewClient createWebViewClient() {

        // Each call builds a new client, so webConnectFlag starts true for every overlay that is
        // opened.
        return new WebViewClient() {

            // Cleared by onReceivedError; once false, onPageFinished no longer reveals the WebView
            // for the life of this client.
            boolean webConnectFlag = true;

            // override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                ApiTraceLog.LogD(getApplicationContext(),
                        "TOP画面 ：shouldOverrideUrlLoading：");

                startSE(url);

                // Checks run in a fixed order and the first match wins: a numeric view_id, an
                // app-name link, an app_id parameter, a full-view link, the external-link marker,
                // an outside link, and finally any other URL, which gets a browser confirmation.
                int nextViewId = getNextViewId(url);
                String appliPackage = ApiUtility.getParameterValue(url, "app_id");

                // A nonzero view_id means an in-app screen; getIntentNavigation maps the id and
                // this screen finishes.
                if (nextViewId != 0) {
                    Intent nextIntent = getIntentNavigation(url);
                    startActivity(nextIntent);
                    finish();
                } else if (checkAppliNameLink(url)) {
                    try {
                        String scheme = ApiUtility.getParameterValue(url, "judge_app_scheme");
                        // The judge_app_scheme value is appended to the package prefix.
                        // getApplicationInfo throws NameNotFoundException when that package is not
                        // installed, which switches to the no_inst_tmpl page in the same WebView.
                        String packageName = "com.renralia.g." + scheme;
                        getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        Intent nextIntent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
                        nextIntent.putExtra("put_extra_full_view_url", url);
                        startActivity(nextIntent);
                        finish();
                    } catch (PackageManager.NameNotFoundException e) {
                        String noInstTmpl = ApiUtility.getParameterValue(url, "no_inst_tmpl");
                        String mintephUrl = String.format(define.url_appli_name_link, noInstTmpl,
                                ApiPreferences.loadAplUid(getApplicationContext()));
                        internalWebView.loadUrl(mintephUrl);
                    }
                } else if (!"".equals(appliPackage)) {
                    try {
                        ApplicationInfo info = getPackageManager().getApplicationInfo(appliPackage, PackageManager.GET_META_DATA);
                        ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_APPLI_MSG,
                                define.COMMON_OK, define.COMMON_NO,
                                new AppliStartOnClickListener(info.packageName));
                    } catch (PackageManager.NameNotFoundException ex) {
                        // マーケットのアプリ固有のURLを開くように
                        setOpenBrowserUrl("market://details?id=" + appliPackage);
                        ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_STORE_MSG,
                                define.COMMON_YES, define.COMMON_NO,
                                new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
                    }
                } else if (checkFullViewLink(url)) {
                    Intent nextIntent = ViewEnum.FULL_VIEW.getIntent(getApplicationContext());
                    nextIntent.putExtra("put_extra_full_view_url", url);
                    startActivity(nextIntent);
                    finish();
                } else if (url.contains(EXTERNAL_LINK_URL)) {
                    int pos;
                    // Example: for a URL ending in ?external_link_url=X, the marker is found, the
                    // index moves past its 18 characters, and X is stored as the browser URL.
                    pos = url.indexOf(EXTERNAL_LINK_URL);
                    pos += EXTERNAL_LINK_URL.length();
                    setOpenBrowserUrl(url.substring(pos));
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_WEBSITE_MSG,
                            define.COMMON_YES, define.COMMON_NO,
                            new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
                } else if (checkOutsideLink(url)) {
                    // This link.cgi path gets its own confirmation message before it opens
                    // outside. Other outside links load in this WebView, hidden until
                    // onPageFinished shows it again.
                    if (url.contains("kcafe_en/cgi-bin/connect_appli/link.cgi")) {
                        setOpenBrowserUrl(url);
                        ApiCreateDialog.showTwoButtonDialog(getActivity(), define.TEXT_KCAFE_LINK,
                                define.COMMON_YES, define.COMMON_NO,
                                new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
                    } else {
                        // インターナルWebviewへ URLを出力
                        internalWebView.loadUrl(url);
                        internalWebView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    setOpenBrowserUrl(url);
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.EXPRESSION_WEBSITE_MSG,
                            define.COMMON_YES, define.COMMON_NO,
                            new WebSiteOnClickListener(ACTION_OPEN_BROWSER));
                }

                // Returning true stops the WebView from loading the URL itself; only the explicit
                // loadUrl calls above change the page.
                return true;

            }

            // override
            public void onPageFinished(WebView view, String url) {

                ApiTraceLog.LogD(getApplicationContext(),
                        "TOP画面 ：onPageFinished：START");

                if (webConnectFlag) {
                    internalWebView.setVisibility(View.VISIBLE);
                }

                ApiTraceLog.LogD(getApplicationContext(),
                        "TOP画面 ：onPageFinished：END");

            }

            // override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                ApiTraceLog.LogD(getApplicationContext(),
                        "TOP画面 ：onReceivedError：START");

                // インターナルWebviewへ非表示
                internalWebView.setVisibility(View.INVISIBLE);
                webConnectFlag = false;

                ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：onReceivedError：END");

            }

        };

    }

    /**
     * 【protected】inflate the news layout
     */
    protected void setInflater() {

        // Adds a fresh news layout on each call; removeInflater sets frameLayoutNews to null, and
        // the banner task checks that before opening news so the overlay is not added twice.
        frameLayoutTop = (FrameLayout) findViewById(R.id.FrameLayoutTop);
        // Inflated with a null parent and then attached through addView, so it sits above the
        // existing children of the top layout.
        frameLayoutNews = (FrameLayout) LayoutInflater.from(this).inflate(
                R.layout.internal_webview, null);
        frameLayoutTop.addView(frameLayoutNews);
        frameLayoutNews.setVisibility(View.VISIBLE);

    }

    /**
     * 【protected】remove the news layout
     */
    protected void removeInflater() {

        frameLayoutNews.setVisibility(View.GONE);
        frameLayoutTop.removeView(frameLayoutNews);
        frameLayoutNews = null;

    }

    /**
     * 【protected】close webview (when tap the close button)
     */
    protected void closeNewsPage() {
        // The null checks let this run again after the overlay is gone; the WebView is
        // unregistered from the context menu before it is cleaned up.
        if (internalWebView != null) {
            unregisterForContextMenu(internalWebView);

            ApiUtility.cleanupView(internalWebView);
            internalWebView = null;

        }
        ApiUtility.cleanupView(buttonClose);
        buttonClose = null;

        if (frameLayoutNews != null) {
            removeInflater();
        }

        System.gc();

    }

    /**
     * 【protected】get top connect data
     */
    protected void doConnectTop() {
        // Called only from the status check's onPostExecute, when neither maintenance nor force
        // update is flagged.
        new AsyncConnectTop().execute();

    }

    /**
     * 【protected】get banner drawable data
     */
    protected void doGetTopBanner() {
        // Started after the buttons are drawn, because its onPostExecute calls initBanner, which
        // uses the listeners and views set up there.
        new AsyncDlTopBanner().execute();

    }

    /**
     * Sets appliEndFlag, which makes both tasks' progress and post-execute handlers skip their
     * work, then ends through finishByError.
     */
    @Override
    public void appliEndAction(DialogInterface dialog, int which) {

        appliEndFlag = true;
        finishByError();
        dialog.dismiss();

    }

    /**
     * Yes counts another retry and clears dialogWaitFlag; No ends the app as appliEndAction does.
     * Four accepted retries bring connectRetryCount to 4, so the next missing response shows the
     * connect error instead of another retry. Both network tasks share this count.
     */
    @Override
    public void appliRetryAction(DialogInterface dialog, int which) {

        if (DialogInterface.BUTTON_POSITIVE == which) {
            connectRetryCount++;
            dialogWaitFlag = false;
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            appliEndFlag = true;
            finishByError();
        }
        dialog.dismiss();

    }

    /* Setter method Getter method Area ############################## */

    protected void setOpenBrowserUrl(String openBrowserUrl) {

        this.openBrowserUrl = openBrowserUrl;

    }

    /**
     * Read by webConnectDialogAction for ACTION_OPEN_BROWSER; the value is whatever the WebView
     * client stored last.
     */
    protected String getOpenBrowserUrl() {

        return openBrowserUrl;

    }

    // 遷移先番号判定
    protected int getNextViewId(String url) {

        // Viewid判定
        String nvi = ApiUtility.getParameterValue(url, "view_id");
        // Stays 0 when view_id is absent or not a number, because Integer.parseInt throws
        // NumberFormatException for both null and non-numeric text; 0 means there is no in-app
        // target.
        int next_view_id = 0;
        try {
            next_view_id = Integer.parseInt(nvi);
        } catch (NumberFormatException e) {
        }
        return next_view_id;

    }

    // 遷移先
    protected Intent getIntentNavigation(String url) {

        // Maps view_id to a screen: 3 opens character select, 4 opens character intro or, for
        // genre 8, the set-item intro, 9 opens story intro, 12 settings, 13 mail registration and
        // 14 help. The values 1, 6, 7 and 10, and any other value, return to TOP.
        Intent intent = null;
        Map<String, String> param = ApiUtility.splitParameter(url);
        String nvi = param.get("view_id");

        // 遷移先判定
        if (nvi.equals("1")) {
            // return to TOP View
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        } else if (nvi.equals("3")) {
            // open Chapter View
            // 遷移先パラメータ設定
            intent = ViewEnum.CHARACTER_SELECT.getIntent(getApplicationContext());
            // Example: view_id=3&genre_id=2 gives season 1, genre 2 and story type 1, with the
            // missing values taken from the defaults.
            intent.putExtra("put_extra_season_id", getParamValue(param, "season_id", 1)); // season
            intent.putExtra("put_extra_genre_id", getParamValue(param, "genre_id", 1)); // genre
            intent.putExtra("put_extra_gstory_type_id",
                    getParamValue(param, "gstory_id", 1)); // gstory
        } else if (nvi.equals("4")) {
            // open Character View
            if (getParamValue(param, "genre_id", 1) != 8) {
                intent = ViewEnum.CHARACTER_INTRO.getIntent(getApplicationContext());
                intent.putExtra("put_extra_season_id", getParamValue(param, "season_id", 1)); // season
                intent.putExtra("put_extra_genre_id", getParamValue(param, "genre_id", 1)); // genre
                intent.putExtra("put_extra_gstory_type_id",
                        getParamValue(param, "gstory_id", 1)); // gstory
            } else {
                intent = ViewEnum.SET_ITEM_INTRO.getIntent(getApplicationContext());
                intent.putExtra("put_extra_season_id", getParamValue(param, "season_id", 1)); // season
                intent.putExtra("put_extra_genre_id", getParamValue(param, "genre_id", 1)); // genre
                intent.putExtra("put_extra_gstory_type_id",
                        getParamValue(param, "gstory_id", 1)); // gstory
            }
        } else if (nvi.equals("6")) {
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        } else if (nvi.equals("7")) {
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        } else if (nvi.equals("9")) {
            // open StoryIntro View
            intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
            // Story intro defaults to season 4, unlike the other screens, and also sets the back
            // extra to 1.
            intent.putExtra("put_extra_season_id", getParamValue(param, "season_id", 4)); // season
            intent.putExtra("put_extra_gstory_type_id",
                    getParamValue(param, "gstory_id", 1)); // gstory
            intent.putExtra("put_extra_story_intro_back", 1);
        } else if (nvi.equals("10")) {
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        } else if (nvi.equals("12")) {
            // 設定画面
            intent = ViewEnum.SETTING.getIntent(getApplicationContext());
        } else if (nvi.equals("13")) {
            // open Regist View
            intent = ViewEnum.MAIL_RESIST.getIntent(getApplicationContext());
        } else if (nvi.equals("14")) {
            // ヘルプ
            intent = ViewEnum.HELP.getIntent(getApplicationContext());
        } else {
            // 遷移先判定に該当しなかった場合
            intent = ViewEnum.TOP.getIntent(getApplicationContext());
        }
        return intent;

    }

    //パラメータを取得
    protected int getParamValue(Map<String, String> map, String key, int default_value) {

        // Returns the default when the key is absent or its value fails to parse, because any
        // exception is swallowed. Example: genre_id=abc with default 1 yields 1.
        int result = default_value;
        if (map.containsKey(key)) {
            try {
                result = Integer.parseInt(map.get(key));
            } catch (Exception e) {
            }
        }

        return result;

    }

    /* define class Part ############################## */
    // アプリ起動OKボタンアクション
    protected class AppliStartOnClickListener extends ApiDialogClickListener {

        /**
         * Holds a package that getApplicationInfo confirmed as installed before this listener was
         * built.
         */
        private String packageName = "";

        public AppliStartOnClickListener(String packageName) {
            super();
            this.packageName = packageName;
        }

        @Override
        protected void clickPositive(DialogInterface dialog, int which) {

            // Launches the other app in a new task and then finishes TOP; the negative button does
            // nothing and leaves the overlay open.
            Intent nextIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);

            finish();
        }

        @Override
        protected void clickNegative(DialogInterface dialog, int which) {
            // none
        }

    }

    /**
     * 【protected】get connect data<br>
     *
     */
    protected class AsyncConnectTop extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：onPreExecute：START");

            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：onPreExecute：END");

        }

        @Override
        protected Void doInBackground(Void... params) {

            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：doInBackground：START");

            // Blocks this worker thread until the data is accepted or the user ends the app
            // through a dialog.
            getTopConnectData();

            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：doInBackground：END");

            return null;

        }

        protected void onProgressUpdate(Integer... value) {

            // Dialogs are suppressed once the app is ending.
            if (!appliEndFlag)
                callDialog(value[0]);

        }

        @Override
        protected void onPostExecute(Void result) {

            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：onPostExecute：START");

            // Skipped when the app is ending, so no screen is drawn or started after
            // finishByError.
            if (!appliEndFlag) {
                Bundle bundle = getIntent().getExtras();

                if (bundle != null) {

                    // When this screen was opened after a finished download, the server stamp is
                    // saved first so the comparison below does not send the user back to the
                    // download.
                    if (bundle.getBoolean("put_extra_dl_finish_flag", false)) {
                        ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);
                    }
                }

                // Example: a saved stamp of 100 and a server stamp of 105 stores 105 and opens
                // FIRST_DOWNLOAD; a saved stamp of 105 draws the menu and fetches the banner
                // instead.
                if (ApiPreferences.loadUpdateDate(getApplicationContext()) < topDlLastUpdateDate) {

                    ApiPreferences.saveUpdateDate(getApplicationContext(), topDlLastUpdateDate);

                    Intent nextIntent = ViewEnum.FIRST_DOWNLOAD.getIntent(getApplicationContext());

                    startActivity(nextIntent);

                    finish();

                    // The indicator shown by the status check is removed here, because the banner
                    // task that normally removes it is not started on this path.
                    removeIndicator();

                } else {
                    initScreenDrawable();

                    doGetTopBanner();
                    // When FuncV2Player reports that it is provided, it runs its download and
                    // player-switch steps with this activity.
                    if (FuncV2Player.isProvide(getApplicationContext())) {
                        FuncV2Player player = new FuncV2Player();
                        player.dlUnSupport(getActivity());
                        player.switchPlayer(getActivity());
                    }
                }
            }
            ApiTraceLog.LogD(getApplicationContext(), "TOP画面 ：onPostExecute：END");
        }

        // --------------------
        // Additional Methods on Top Server Process Area
        // --------------------

        // method get TOP Top From Server
        protected void getTopConnectData() {
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：START");

            // Loops until readCallBackData succeeds; each failure publishes a dialog code, and
            // waitDialog blocks until the user answers, with false ending the loop.
            while (true) {
                try {

                    byte[] data = ApiDlGetStatus.getStatus(getApplicationContext());
                    if (data != null) {

                        ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：GET DATA");

                        boolean dataResult = readCallBackData(data);

                        if (dataResult) {

                            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：RESOLVE DATA");

                            break;

                        } else {

                            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：NOT RESOLVE DATA");
                            publishProgress(DIALOG_APPLI_ERROR);

                        }

                    } else {

                        // Once four retries have been accepted, the count equals 4 and the error
                        // dialog replaces the retry prompt.
                        if (connectRetryCount == 4) {

                            publishProgress(DIALOG_CONNECT_ERROR);

                        } else {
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
                // ダイアログの応答を待つ
                if (!waitDialog()) {
                    // Returning here skips the END trace; onPostExecute still runs and checks
                    // appliEndFlag.
                    return;
                }
            }
            ApiTraceLog.LogD(getApplicationContext(), "getTopConnectData：END");
        }

        // get CallBack Data(data get server data)
        protected boolean readCallBackData(byte[] data) {

            // Copies five values from the decoded JSON into the screen's fields; optString and
            // optInt give empty text and 0 for missing keys. It returns true whenever decoding
            // raises neither caught exception, including when the decoder returns null and nothing
            // is copied.
            boolean readFlag = false;
            try {
                JSONObject jsonObj = ApiCreateWiget.returnEncodingCode(data);

                if (jsonObj != null) {
                    topGuideImagePath = jsonObj.optString("lead_img_path");
                    topGuideImageUrl = jsonObj.optString("lead_url");
                    topNewsDisplayFileName = jsonObj.optString("news_filename");
                    topNewsDisplayFlag = jsonObj.optInt("news_flag");
                    topDlLastUpdateDate = jsonObj.optInt("last_update");
                }

                readFlag = true;

            } catch (UnsupportedEncodingException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            } catch (JSONException e) {
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            return readFlag;

        }

        // show the dialog for the progress value
        protected void callDialog(Integer value) {

            // Retry shows a Yes/No dialog with AppliRetryDialogOnClickListener; each error code
            // shows a one-button dialog with AppliErrorDialogOnClickListener; any other code shows
            // nothing.
            switch (value) {

                case DIALOG_CONNECT_RETRY:
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO, new AppliRetryDialogOnClickListener());

                    break;
                case DIALOG_CONNECT_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());

                    break;
                case DIALOG_APPLI_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());

                    break;
                case DIALOG_DATA_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());

                    break;

                default:

                    break;

            }

        }
    }

    /**
     * 【protected】get banner file download
     *
     */
    protected class AsyncDlTopBanner extends AsyncTask<Void, Integer, Void> {

        /**
         * Shadows the outer VIEW_NAME and serves only as the trace prefix inside this task.
         */
        private static final String VIEW_NAME = "AsyncDlTopBanner";

        // リトライカウント
        private int retryCount = 0;

        // --------------------
        // View Default Methods
        // --------------------
        @Override
        protected Void doInBackground(Void... params) {

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");

            getTopBanner();

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");

            return null;
        }

        /**
         * Always removes the indicator, even when the app is ending; otherwise it places the
         * banner and may open the news page once.
         */
        protected void onPostExecute(Void result) {

            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
            if (!appliEndFlag) {
                ApiTraceLog.LogD(getApplicationContext(), "bannerBitmap : " + String.valueOf(bannerBitmap));
                // 各リンクバナーの画像をセット
                initBanner();

                // News記事が更新されたら、News画面を表示
                if (topNewsDisplayFlag == 1
                        && ApiPreferences.loadAppliNewsFlag(getApplicationContext()) == 0) {
                    // Saving 1 before opening makes the automatic news display happen only once
                    // while the saved flag stays 1; a null frameLayoutNews means no overlay is
                    // open yet.
                    ApiPreferences.saveAppliNewsFlag(getApplicationContext(), 1);
                    if (frameLayoutNews == null) {
                        internalWebviewDrawable(NEWS_PAGE);
                    }
                }
            }
            removeIndicator();

            ApiTraceLog.LogD(getApplicationContext(), "AsyncDlTopBanner ：onPostExecute：END");
        }

        // --------------------
        // Additional Methods on this View Process Area
        // --------------------

        // method get Banner Top From Server
        protected void getTopBanner() {
            // Skips the download entirely when the response carried no image path.
            if (getTopBannerImagePath() != null && getTopBannerImagePath().length() > 0) {
                ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：START");

                while (true) {

                    try {

                        // Fetches from the full path; a null body or an undecodable bitmap falls
                        // through to the retry count below.
                        byte[] data = ApiGetBinaryFromServer
                                .getBinaryFromFullPath(getTopBannerImagePath());
                        if (data != null) {

                            ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：GET DATA");

                            // Assigned on the worker thread and read by initBanner in
                            // onPostExecute after this loop ends.
                            bannerBitmap = ApiBitmapByte.getBitmapFromByte(data);
                            if (bannerBitmap != null) {
                                ApiTraceLog
                                        .LogD(getApplicationContext(), "getTopBanner：RESOLVE DATA");

                                break;

                            } else {

                                ApiTraceLog.LogD(getApplicationContext(),
                                        "getTopBanner：NOT RESOLVE DATA");
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FuncSendError.writeLog(getApplicationContext(), e);
                    }

                    // retryCount is checked after each attempt and incremented only while it is
                    // below 5, so at most six attempts run, at counts 0 through 5. If all fail,
                    // bannerBitmap stays null and initBanner does nothing.
                    ApiTraceLog.LogD(getApplicationContext(), "retryCount : " + retryCount);

                    // リトライ回数を5回とする
                    if (retryCount >= 5) {
                        break;
                    }
                    retryCount++;

                }

                ApiTraceLog.LogD(getApplicationContext(), "getTopBanner：END");
            }
        }

    }

    /**
     * Checks app status before anything else: it shows the indicator, polls the status endpoint
     * until a response is read, then chooses maintenance, force update or the top-data fetch in
     * onPostExecute. Its dialogs go through onProgressUpdate to its own callDialog.
     */
    private class ViewCheckAppliStatus extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {

            ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：START");

            // progress start
            setIndicator();

            ApiTraceLog.LogD(getApplicationContext(), "onPreExecute：END");

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            ApiTraceLog.LogD(getApplicationContext(), "doInBackground：START");
            forceUpdateVersionCheck();
            ApiTraceLog.LogD(getApplicationContext(), "doInBackground：END");
            // onPostExecute ignores this value and reads maintenanceFlag and forceUpdateFlag
            // instead.
            return false;

        }

        protected void onProgressUpdate(Integer... values) {

            ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：START");

            if (!appliEndFlag) {
                // Only codes above 200 belong to this task, which covers 201 to 204 and 300.
                if (values[0] > 200) {
                    callDialog(values[0]);
                }

            }
            ApiTraceLog.LogD(getApplicationContext(), "onProgressUpdate：END");
        }

        @Override
        protected void onPostExecute(Boolean result) {

            ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：START");
            if (!appliEndFlag) {
                // Maintenance takes precedence over force update when both are 1.
                if (maintenanceFlag == 1) {
                    // indicator remove
                    removeIndicator();

                    // go To menteActivity
                    Intent intent = ViewEnum.MAINTENANCE.getIntent(getApplicationContext());

                    startActivity(intent);
                    finishIncludeUnity();

                } else if (forceUpdateFlag == 1) {
                    // show force update dialog
                    removeIndicator();
                    // Published from the UI thread after the background work has ended; it still
                    // reaches callDialog through onProgressUpdate, because 300 exceeds 200.
                    publishProgress(FU_DIALOG_FORCE_UPDATE);

                } else {
                    // keep processing
                    doConnectTop();
                }
            }

            ApiTraceLog.LogD(getApplicationContext(), "onPostExecute：END");
        }

        /**
         * アプリ状態、バージョンを確認する
         */
        private void forceUpdateVersionCheck() {

            ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：START");
            // Same loop shape as getTopConnectData, using the 201 to 204 codes;
            // UnsupportedEncodingException is an IOException and lands in the data-error branch.
            while (true) {

                try {

                    byte[] data = ApiDlGetStatus.getAppliStatus(getApplicationContext());

                    if (data != null) {

                        ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：GET DATA");

                        boolean dataResult = readCallBackVersionData(data);

                        if (dataResult) {

                            ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：RESOLVE DATA");

                            break;

                        } else {

                            ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：NOT RESOLVE DATA");
                            publishProgress(FU_DIALOG_APPLI_ERROR);
                        }

                    } else {

                        ApiTraceLog.LogD(getApplicationContext(), "forceUpdateVersionCheck：CONNECT ERROR");

                        // Shares connectRetryCount with AsyncConnectTop, so retries accepted here
                        // reduce the retry prompts left there.
                        if (connectRetryCount == 4) {
                            publishProgress(FU_DIALOG_CONNECT_ERROR);
                        } else {
                            publishProgress(FU_DIALOG_CONNECT_RETRY);
                        }
                    }

                } catch (JSONException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(FU_DIALOG_DATA_ERROR);

                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                    publishProgress(FU_DIALOG_DATA_ERROR);
                }

                // ダイアログの応答を待つ
                if (!waitDialog()) {
                    break;
                }
            }
        }

        // get CallBack Data(data get server data)
        //
        // @throws UnsupportedEncodingException
        // @throws JSONException
        //
        protected boolean readCallBackVersionData(byte[] data) throws UnsupportedEncodingException,
                JSONException {

            boolean readFlag = false;
            try {
                JSONObject jsonObj = ApiCreateWiget.returnEncodingCode(data);

                if (jsonObj != null) {
                    // optInt returns 0 when the key is absent, which means no update is required.
                    forceUpdateFlag = jsonObj.optInt(define.UPDATEFLAG_PARAM);

                    ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
                    ApiTraceLog.LogV(getApplicationContext(), "forceUpdateFlag:" + forceUpdateFlag);
                    ApiTraceLog.LogV(getApplicationContext(), "*********************************");

                    // Maintenance is read only when the build is not debuggable, so debuggable
                    // builds keep maintenanceFlag at 0 and never open the maintenance screen.
                    if (!ApiTraceLog.isDebuggable(getApplicationContext())) {
                        maintenanceFlag = jsonObj.optInt(define.MAINTENANCE_PARAM);
                    }

                    ApiTraceLog.LogV(getApplicationContext(), "************getStatus************");
                    ApiTraceLog.LogV(getApplicationContext(), "maintenanceFlag:" + maintenanceFlag);
                    ApiTraceLog.LogV(getApplicationContext(), "*********************************");

                    // Only a non-null decoded object counts as read; a null result leads to the
                    // app-error dialog.
                    readFlag = true;
                }

            } catch (Throwable t) {
                throw t;
            }

            return readFlag;

        }

        // show the dialog for the progress value
        protected void callDialog(Integer value) {

            // Mirrors AsyncConnectTop.callDialog for the 201 to 204 codes and adds the
            // force-update dialog for 300.
            switch (value) {

                case FU_DIALOG_CONNECT_RETRY:
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppliRetryDialogOnClickListener());

                    break;
                case FU_DIALOG_CONNECT_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());

                    break;
                case FU_DIALOG_APPLI_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());

                    break;
                case FU_DIALOG_DATA_ERROR:
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                case FU_DIALOG_FORCE_UPDATE:
                    // create Appli dialog
                    ApiCreateDialog.showOneButtonDialog(getActivity(),
                            define.FORCEUPDATE_MSG,
                            define.COMMON_OK, new ForceUpdateDialogOnClickListener());

                    break;
                default:

                    break;

            }

        }

        private class ForceUpdateDialogOnClickListener extends ApiDialogClickListener {

            @Override
            protected void clickPositive(DialogInterface dialog, int which) {

                // Opens the app's store page in a new task and finishes this screen together with
                // the Unity side; the negative button does nothing.
                removeIndicator();

                // openBrower
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.renralia.g.hatsu.en"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                multiStartActivity(intent);

                // destroy
                finishIncludeUnity();
            }

            @Override
            protected void clickNegative(DialogInterface dialog, int which) {
                // 処理なし
            }

        }
    }

}
