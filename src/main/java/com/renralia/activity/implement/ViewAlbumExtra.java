/*
 * Shows one genre's stories for the album extra screen as a grid of up to eight icon buttons per
 * page, with left and right arrows to move between pages. create starts initActivity, which reads
 * the season and genre from the intent and starts AsyncConnectAlbumExtra. The task fetches the
 * story list, showing retry or error dialogs until it succeeds or the user quits, and parses it
 * into four parallel maps keyed by "<story key>-storyNN". onPostExecute then picks the start page
 * and draws the buttons. Tapping an unlocked icon opens the chapter list for that story, and the
 * return button goes back to genre selection.
 */
package com.renralia.activity.implement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renralia.activity.VLViewAlbumActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiDlGetListScenario;
import com.renralia.api.ApiMediaMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.function.FuncSendError;
import com.renralia.g.define.define;
import com.renralia.g.hatsu.en.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アルバム フォルダ選択（Extra）画面
 */
public class ViewAlbumExtra extends VLViewAlbumActivity {

    /** ダイアログ種別 接続リトライダイアログ */
    private static final int DIALOG_CONNECT_RETRY = 1;
    /** ダイアログ種別 接続エラーダイアログ */
    private static final int DIALOG_CONNECT_ERROR = 2;
    /** ダイアログ種別 アプリエラーダイアログ */
    private static final int DIALOG_APPLI_ERROR = 3;
    /** ダイアログ種別 データエラーダイアログ */
    private static final int DIALOG_DATA_ERROR = 4;

    /** 画面定数 */
    private static final String VIEW_NAME = "アルバム(Extra)画面";

    /** 画面用フィールド定義 ボタンタッチリスナー */
    private View.OnTouchListener buttonOnTouchListener = null;

    /** 画面用フィールド定義 ボタンクリックリスナー */
    private View.OnClickListener buttonOnClickListener = null;

    /** 画面用フィールド定義 戻るボタン */
    private ImageButton buttonReturn = null;

    /** 画面用フィールド定義 選択ボタン１ */
    private ImageButton buttonStory1 = null;
    /** 画面用フィールド定義 選択ボタン２ */
    private ImageButton buttonStory2 = null;
    /** 画面用フィールド定義 選択ボタン３ */
    private ImageButton buttonStory3 = null;
    /** 画面用フィールド定義 選択ボタン４ */
    private ImageButton buttonStory4 = null;
    /** 画面用フィールド定義 選択ボタン５ */
    private ImageButton buttonStory5 = null;
    /** 画面用フィールド定義 選択ボタン６ */
    private ImageButton buttonStory6 = null;
    /** 画面用フィールド定義 選択ボタン７ */
    private ImageButton buttonStory7 = null;
    /** 画面用フィールド定義 選択ボタン８ */
    private ImageButton buttonStory8 = null;

    /** 画面用フィールド定義 選択ボタン配列 */
    private final ImageButton dlImageStory[] = {
        buttonStory1, buttonStory2, buttonStory3, buttonStory4,
        buttonStory5, buttonStory6, buttonStory7, buttonStory8
    };

    /** 画面用フィールド定義 選択ボタンID格納配列 */
    private final int[] dlStoryViewId = {
        R.id.selectStory1, R.id.selectStory2, R.id.selectStory3,
        R.id.selectStory4, R.id.selectStory5, R.id.selectStory6,
        R.id.selectStory7, R.id.selectStory8
    };

    /** 画面用フィールド定義 選択ボタンオプション画像１ */
    private ImageView optionImage1 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像２ */
    private ImageView optionImage2 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像３ */
    private ImageView optionImage3 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像４ */
    private ImageView optionImage4 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像５ */
    private ImageView optionImage5 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像６ */
    private ImageView optionImage6 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像７ */
    private ImageView optionImage7 = null;
    /** 画面用フィールド定義 選択ボタンオプション画像８ */
    private ImageView optionImage8 = null;

    /** 画面用フィールド定義 選択ボタンオプション画像配列 */
    private final ImageView[] imageOption = {
        optionImage1, optionImage2, optionImage3, optionImage4,
        optionImage5, optionImage6, optionImage7, optionImage8
    };

    /** 画面用フィールド定義 選択ボタンオプションID格納配列 */
    private final int[] optionViewId = {
        R.id.optionImage1, R.id.optionImage2, R.id.optionImage3,
        R.id.optionImage4, R.id.optionImage5, R.id.optionImage6,
        R.id.optionImage7, R.id.optionImage8,
    };

    /** 画面用フィールド定義 ページャー左 */
    private ImageButton pagerLeft = null;

    /** 画面用フィールド定義 ページャー右 */
    private ImageButton pagerRight = null;

    /** 画面用フィールド定義 選択ページ */
    private int nowSelectPage = 1;

    /** 画面用フィールド定義 ストーリー数 */
    private int storyCount = 0;

    /** 画面用フィールド定義 呼び出し元アクティビティ（メインアクティビティ） */
    private Activity mainActivity = null;

    /** 画面用フィールド定義 リトライカウント */
    private int connectRetryCount = 0;

    /** 画面用フィールド定義 アルバムＧストーリータイプＩＤ */
    private LinkedHashMap<String, String> storyAlbumGstoryTypeId;

    /** 画面用フィールド定義 アルバム対象画像表示フラグ */
    private LinkedHashMap<String, String> storyAlbumDisplayFlag;

    /** 画面用フィールド定義 アルバムお支払い済みフラグ */
    private LinkedHashMap<String, String> storyAlbumPaymentFlag;

    /** 画面用フィールド定義 アルバムアイコン画像ファイル名 */
    private LinkedHashMap<String, String> storyAlbumIconImageFileName;

    /** 画面用フィールド定義 ジャンルマッピング情報 */
    private LinkedHashMap<String, String> storyMappingGenre;

    /**
     * 生成処理
     */
    public void create(Bundle savedInstanceState) {
        // Only starts setup: the buttons are drawn later, in onPostExecute, once the background
        // fetch has filled the story maps.
        initActivity();
    }

    /**
     * 破棄処理
     */
    public void destroy() {
        // Releases views, listeners and story maps through finishActivity.
        finishActivity();
    }

    /**
     * レイアウトID返却処理
     */
    protected int getLayoutId() {
        // Layout that must contain every view id looked up with findViewById in this class: the
        // return button, both pagers and the eight story and option ids.
        return R.layout.view_dl_album_extra;
    }

    /**
     * ボタンタッチアクション処理
     *
     * @param  v      View
     * @param  action MotionEvent
     */
    public void touchAction(View v, MotionEvent action) {
        // The cast assumes every view routed here is an ImageButton. Buttons with no image, such
        // as a story icon whose file failed to load, get no pressed effect.
        if ((((ImageButton) v).getDrawable()) == null) {
            return;
        }

        // On press, each button's image is replaced with the pressed variant built by
        // ApiCreateWiget.getOnButton. On release or cancel, the unpressed image is restored.
        if (action.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == buttonReturn) {
                // 戻るボタン ON処理
                Bitmap onButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_back);
                ((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(onButtonBt));

            } else if (v == pagerRight) {
                // 右ボタン ON処理
                Bitmap onButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_right);
                ((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(onButtonBt));

            } else if (v == pagerLeft) {
                // 左ボタン ON処理
                Bitmap onButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_left);
                ((ImageButton) v).setImageBitmap(ApiCreateWiget.getOnButton(onButtonBt));

            } else {
                // Story icons come from downloaded files, not resources, so the pressed image is
                // derived from the bitmap currently shown. The cast requires the drawable to be a
                // BitmapDrawable, which setImageBitmap produces.
                for (ImageButton imageButton : dlImageStory) {
                    if (v == imageButton) {
                        // タッチイベント時の画像フィルタ処理
                        BitmapDrawable bd = (BitmapDrawable) (((ImageButton) v)).getDrawable();
                        if (bd != null) {
                            Bitmap onButtonBt = bd.getBitmap();
                            if (onButtonBt != null) {
                                ((ImageButton) v).setImageBitmap(
                                        ApiCreateWiget.getOnButton(onButtonBt));
                            }
                        }
                    }
                }

            }
        } else if (action.getAction() == MotionEvent.ACTION_UP
                || action.getAction() == MotionEvent.ACTION_CANCEL) {

            // The arrow and return images are reloaded from resources because the pressed bitmap
            // has overwritten the original one.
            if (v == buttonReturn) {
                // 戻るボタン OFF処理
                Bitmap offButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_back);
                ((ImageButton) v).setImageBitmap(offButtonBt);

            } else if (v == pagerRight) {
                // 右ボタン OFF処理
                Bitmap offButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_right);
                ((ImageButton) v).setImageBitmap(offButtonBt);

            } else if (v == pagerLeft) {
                // 左ボタン OFF処理
                Bitmap offButtonBt = ApiBitmapByte.getBitmap(getApplicationContext(),
                        R.drawable.button_left);
                ((ImageButton) v).setImageBitmap(offButtonBt);

            } else {
                // タッチアップイベント時の画像フィルタ処理
                String mappngKey = extractMappngKey(getNowGenreId());
                // The pressed bitmap replaced the icon, so the icon file is read again, using the
                // same index formula as setStoryButton so the same map entry is hit.
                int length = this.dlImageStory.length;
                for (int i = 0; i < length; i++) {
                    if (v == this.dlImageStory[i]) {
                        byte[] iconImageFileByteArray = null;
                        StringBuffer sb = new StringBuffer();
                        sb.append(mappngKey);
                        sb.append("-");
                        // For example, on page 2 the fourth button (i = 3) gives ((2 - 1) * 8) + 3
                        // = 11, which is the key "<mapping key>-story11".
                        sb.append(String.format("story%02d", (((getNowPage() - 1) * length) + i)));
                        String iconImageFileName = this.storyAlbumIconImageFileName.get(sb
                                .toString());
                        // If the file cannot be read, the error is logged and the button keeps its
                        // pressed image, because the null check below skips the reset.
                        try {
                            iconImageFileByteArray = ApiBitmapByte.loadFileData(
                                    getApplicationContext(), iconImageFileName);
                        } catch (IOException e) {
                            FuncSendError.writeLog(getApplicationContext(), e);
                        }

                        // Only the button that was touched is redrawn. The loop goes on over the
                        // other slots but matches none of them.
                        if (iconImageFileByteArray != null) {
                            this.dlImageStory[i].setImageBitmap(ApiBitmapByte.getBitmapFromByte(
                                    iconImageFileByteArray));
                        }
                    }
                }

            }
        }
    }

    /**
     * ボタンクリックリスナー返却処理
     *
     * @return View.OnClickListener
     */
    protected View.OnClickListener getButtonOnClickListener() {

        // clickAction runs first, so the clickable checks below see the page number after it has
        // changed.
        return new View.OnClickListener() {
            public void onClick(View v) {
                // クリック用基底処理
                clickAction(v);

                // Only the two arrows can become clickable again here. Every other id falls to the
                // default case.
                switch (v.getId()) {
                    case R.id.pagerLeft:
                        // 左ボタンの場合（１ページ目の場合はクリック不可）
                        if (getNowPage() == 1) {
                            // For example, pressing left on page 2 moves to page 1, and the left
                            // arrow then refuses further clicks until it is redrawn.
                            v.setClickable(false);
                            break;
                        }
                        v.setClickable(true);
                        break;

                    case R.id.pagerRight:
                        // 右ボタンの場合（最終ページの場合はクリック不可）
                        if (storyAlbumGstoryTypeId.size() >
                                (getNowPage() * dlImageStory.length)) {
                            v.setClickable(true);
                            break;
                        }
                        v.setClickable(false);
                        break;

                    default:
                        // Story and return buttons have already started a screen change and called
                        // finish, so blocking them stops a second tap from starting another one.
                        v.setClickable(false);
                }
            }
        };
    }

    /**
     * クリックアクション処理
     */
    public void clickAction(View v) {

        // onClickイベント時の処理
        switch (v.getId()) {

            // Going back always leaves a later page, so the right arrow is redrawn. The left arrow
            // is hidden on page 1.
            case R.id.pagerLeft:
                // ページャー左処理
                // 現在のページを－１し、ページャーを表示
                setNowPage(getNowPage() - 1);
                // drawPagerRight also reassigns pagerRight from the layout and restarts its wobble
                // animation.
                drawPagerRight();
                if (getNowPage() == 1) {
                    invisiblePagerLeft();
                } else {
                    drawPagerLeft();
                }
                // ストーリーボタンを再設定
                setStoryButton(dlImageStory.length);
                // setStoryButton must run after setNowPage, because it computes each slot's entry
                // from the current page.
                break;

            case R.id.pagerRight:
                // ページャー右処理
                // 現在のページを＋１し、ページャーを表示
                setNowPage(getNowPage() + 1);
                drawPagerLeft();
                // Same rule as in the click listener: the right arrow shows only while entries
                // remain beyond the last slot of the new page.
                if (storyAlbumGstoryTypeId.size() > (getNowPage() * dlImageStory.length)) {
                    drawPagerRight();
                } else {
                    invisiblePagerRight();
                }
                // ストーリーボタンを再設定
                setStoryButton(dlImageStory.length);
                break;

            // Any of the eight story slots. The slot's tag, not its position, says which story is
            // opened.
            case R.id.selectStory1:
            case R.id.selectStory2:
            case R.id.selectStory3:
            case R.id.selectStory4:
            case R.id.selectStory5:
            case R.id.selectStory6:
            case R.id.selectStory7:
            case R.id.selectStory8:
                // SE再生
                try {
                    // A sound failure is only logged and does not block the screen change.
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_01");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }

                // タグが設定されている場合のみストーリーIDを設定
                String id = (String) v.getTag();
                // The tag is set to String.valueOf(index + 1) in setStoryButton, so a tapped slot
                // on page 2 at position 4 yields story id 12. With no tag, the previous story id
                // is kept.
                if (id != null) {
                    // Story ids are therefore 1-based. extractGStoryTypeId subtracts 1 to rebuild
                    // the 0-based map key.
                    setNowStoryId(Integer.parseInt(id));
                }

                // 次画面へ遷移
                moveNextActivity(v);
                break;

            // Leaves for genre selection first, then plays the back sound.
            case R.id.buttonReturnAlbumExtra:
                // 戻るボタンクリック時処理
                // 次画面へ遷移
                moveNextActivity(v);
                // SE再生
                try {
                    ApiMediaMgr.startSoundEffect(getApplicationContext(), "se_02");
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                break;

            default:
                // do nothing
        }

    }

    /**
     * 画面名取得処理
     *
     * @return String
     */
    protected String getViewName() {
        // Name appended to every trace log written by the background task.
        return VIEW_NAME;
    }

    /**
     * 画面初期化処理
     */
    protected void initActivity() {
        // アクティビティのセット
        setActivity(this);
        // 画面固有設定処理
        initSetting();
        // 非同期処理の呼び出し
        new AsyncConnectAlbumExtra().execute();
    }

    /**
     * 画面破棄処理
     */
    protected void finishActivity() {
        // ボタンリソースクリーン
        ApiUtility.cleanupView(buttonReturn);
        // Each view field is nulled after cleanup so this screen no longer refers to the released
        // view.
        buttonReturn = null;

        // 各選択肢リソースクリーン
        ApiUtility.cleanupView(dlImageStory);
        // The option overlays are cleaned up as an array. Their slots were filled by
        // setStoryButton, so before the first draw the array holds only nulls.
        ApiUtility.cleanupView(imageOption);

        ApiUtility.cleanupView(pagerLeft);
        pagerLeft = null;

        ApiUtility.cleanupView(pagerRight);
        pagerRight = null;

        buttonOnTouchListener = null;

        buttonOnClickListener = null;

        // Each story map is emptied and dropped. All of them stay null if readCallBackData never
        // ran, hence the null checks.
        if (storyAlbumDisplayFlag != null) {
            storyAlbumDisplayFlag.clear();
            storyAlbumDisplayFlag = null;
        }
        if (storyAlbumGstoryTypeId != null) {
            storyAlbumGstoryTypeId.clear();
            storyAlbumGstoryTypeId = null;
        }
        if (storyAlbumPaymentFlag != null) {
            storyAlbumPaymentFlag.clear();
            storyAlbumPaymentFlag = null;
        }
        if (storyAlbumIconImageFileName != null) {
            storyAlbumIconImageFileName.clear();
            storyAlbumIconImageFileName = null;
        }
        if (storyMappingGenre != null) {
            storyMappingGenre.clear();
            storyMappingGenre = null;
        }

        // アクティビティのクリア
        setActivity(null);
        // Explicit garbage-collection request after releasing the bitmaps and maps.
        System.gc();
    }

    /**
     * 次画面遷移処理
     *
     * @param  v ビュー
     */
    protected void moveNextActivity(View v) {
        // Only the return button and the eight story ids reach this method from clickAction.
        Intent intent = null;

        switch (v.getId()) {
        // The season is passed back so the genre screen reopens on the same season.
        case R.id.buttonReturnAlbumExtra:
            // 戻るボタン処理
            // アルバムジャンル選択画面へ遷移
            intent = ViewEnum.GENRE.getIntent(getApplicationContext());
            intent.putExtra("put_extra_season_id", getNowSeasonId());
            break;

        // The chapter screen gets the genre, season, story type id and 1-based story id of the
        // tapped icon.
        case R.id.selectStory1:
        case R.id.selectStory2:
        case R.id.selectStory3:
        case R.id.selectStory4:
        case R.id.selectStory5:
        case R.id.selectStory6:
        case R.id.selectStory7:
        case R.id.selectStory8:
            // アルバムチャプター画面へ遷移
            intent = ViewEnum.ALBUM_LIST_EXTRA.getIntent(getApplicationContext());
            intent.putExtra("put_extra_genre_id", getNowGenreId());
            intent.putExtra("put_extra_season_id", getNowSeasonId());
            // Resolved from the story maps via the current genre and story id, so it needs
            // setNowStoryId to have run first, as clickAction does.
            intent.putExtra("put_extra_gstory_type_id",
                    extractGStoryTypeId());
            intent.putExtra("put_extra_story_id", getNowStoryId());
            break;
        default:
            break;
        }

        // 次画面遷移処理
        startActivity(intent);
        // This screen is closed, so the next screen does not return here with the back key.
        finish();
    }

    /**
     * 画面固有設定処理
     *
     * 各画面毎に、インテントから情報を取り出したり、各種設定値を
     * 初期化するための処理を実装すること。
     */
    protected void initSetting() {
        // タッチリスナーの取得
        buttonOnTouchListener = getButtonOnTouchListener();

        // クリックリスナーの取得
        buttonOnClickListener = getButtonOnClickListener();

        /* 画面引数の取得 */
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing season is stored as 0.
        if (bundle != null) {
            setNowSeasonId(bundle.getInt("put_extra_season_id"));
            // A genre of 0 leaves the current genre untouched. readCallBackData later replaces it
            // with the genre taken from the server response anyway.
            if (bundle.getInt("put_extra_genre_id") != 0) {
                setNowGenreId(bundle.getInt("put_extra_genre_id"));
            }

        }

    }

    /**
     * 画面表示処理
     *
     * 選択肢の初期化、クリックリスナーの設定等を実装する。
     * 各画面毎に独自に追加でリスナーの制御等を必要とする場合は、
     * 必要な処理を内部で実装すること。
     */
    protected void initScreenDrawable() {

        // 戻るボタンの初期化
        buttonReturn = (ImageButton) findViewById(R.id.buttonReturnAlbumExtra);
        // Both listeners must already exist, so initSetting has to run before this method.
        buttonReturn.setOnClickListener(buttonOnClickListener);
        buttonReturn.setOnTouchListener(buttonOnTouchListener);
        // Draws the eight slots for the page chosen in onPostExecute before the arrows are
        // decided.
        setStoryButton(dlImageStory.length);

        // ページャー表示処理
        if (storyAlbumGstoryTypeId.size() > (dlImageStory.length * getNowPage())) {
            // The right arrow is drawn only if entries remain past the current page. Otherwise it
            // stays as the layout defines it.
            drawPagerRight();
        }
        // The left arrow appears only when the start page found in onPostExecute is later than
        // page 1.
        if (getNowPage() != 1) {
            drawPagerLeft();
        }
    }

    /**
     * ページャー右表示処理
     */
    protected void drawPagerRight() {
        // The view is fetched again on each call, so this field is set only after the first draw.
        pagerRight = (ImageButton) findViewById(R.id.pagerRight);
        // Uses absolute pixel deltas from 2 to 0 on the x axis only. With the cycle interpolator
        // the arrow shifts between 0 and 4 pixels.
        TranslateAnimation moveArrowPager = new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
        // A duration of 10,000,000 ms lasts about 2.8 hours, so the wobble effectively runs for as
        // long as the screen is shown.
        moveArrowPager.setDuration(10000000);
        // 34,900 cycles spread over 10,000,000 ms gives one back-and-forth roughly every 287 ms.
        moveArrowPager.setInterpolator(new CycleInterpolator(34900));
        // Restarting the animation on each call resets the wobble phase after every page change.
        pagerRight.startAnimation(moveArrowPager);
        pagerRight.setVisibility(View.VISIBLE);
        pagerRight.setOnClickListener(buttonOnClickListener);
        pagerRight.setOnTouchListener(buttonOnTouchListener);
    }

    /**
     * ページャー右非表示処理
     */
    protected void invisiblePagerRight() {
        // Expects drawPagerRight to have run first, because only that method assigns pagerRight.
        pagerRight.clearAnimation();
        pagerRight.setVisibility(View.INVISIBLE);
    }

    /**
     * ページャー左表示処理
     */
    protected void drawPagerLeft() {
        // Same setup as the right arrow, so the two arrows move in step.
        pagerLeft = (ImageButton) findViewById(R.id.pagerLeft);
        TranslateAnimation moveArrowPager =
                new TranslateAnimation(2.0f, 0.0f, 0.0f, 0.0f);
        moveArrowPager.setDuration(10000000);
        moveArrowPager.setInterpolator(new CycleInterpolator(34900));
        pagerLeft.startAnimation(moveArrowPager);
        pagerLeft.setVisibility(View.VISIBLE);
        pagerLeft.setOnClickListener(buttonOnClickListener);
        pagerLeft.setOnTouchListener(buttonOnTouchListener);
    }

    /**
     * ページャー左非表示処理
     */
    protected void invisiblePagerLeft() {
        // Only reached from a left-arrow click, and the arrow was drawn by drawPagerLeft before
        // that click could happen, so pagerLeft is set.
        pagerLeft.clearAnimation();
        pagerLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds this screen as the parent for the dialogs shown by callDialog. It is set in
     * initActivity and cleared in finishActivity.
     */
    protected void setActivity(Activity activity) {
        this.mainActivity = activity;
    }

    /**
     * Passed to ApiCreateDialog as the owner of each dialog.
     */
    protected Activity getActivity() {
        return mainActivity;
    }

    /**
     * Fills slots 0 to buttonRange - 1 for the current page. Each slot maps to list index (page -
     * 1) * buttonRange + i, so page 2 covers indexes 8 to 15. A slot is drawn as unlocked and
     * clickable, as locked with a dimmed icon, or as an empty placeholder.
     */
    protected void setStoryButton(int buttonRange) {

        // Top-level story key of the current genre. Every map lookup below prefixes it to
        // "-storyNN".
        String mappngKey = extractMappngKey(getNowGenreId());

        for (int i = 0; i < buttonRange; i++) {
            byte[] iconImageFileByteArray = null;
            // 現在ページにおける表示対象のインデックス
            int imageMapId =
                    ((getNowPage() - 1) * buttonRange) + i;

            // アルバム選択ボタンの取得
            ImageButton targetDlImageStory =
                    (ImageButton) findViewById(dlStoryViewId[i]);
            // The found views are stored so touchAction and finishActivity can match and release
            // them by position.
            dlImageStory[i] = targetDlImageStory;

            // アルバムオプション画像の取得
            ImageView targetImageOption =
                    (ImageView) findViewById(optionViewId[i]);
            imageOption[i] = targetImageOption;

            // Compares against the icon map's size. All four data maps receive the same keys in
            // readCallBackData, so any of them gives the same count.
            int storyListSize = storyAlbumIconImageFileName.size();
            if (imageMapId < storyListSize) {
                StringBuffer sb = new StringBuffer();
                sb.append(mappngKey);
                sb.append("-");
                // For example, index 11 gives "<mapping key>-story11". A story_list key in any
                // other form never matches.
                sb.append(String.format("story%02d", imageMapId));
                String hashKey = sb.toString();
                // ストーリーのアイコンファイル名取得
                String iconImageFileName =
                        storyAlbumIconImageFileName.get(hashKey);
                // When the file cannot be read the byte array stays null, and neither branch below
                // draws an icon for the slot.
                try {
                    iconImageFileByteArray = ApiBitmapByte.loadFileData(
                            getApplicationContext(), iconImageFileName);
                } catch (IOException e) {
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                // 表示フラグ取得
                String displayFlag = storyAlbumDisplayFlag.get(hashKey);
                // A missing display flag counts as "0", so the story is drawn as locked.
                if (displayFlag == null) {
                    displayFlag = "0";
                }
                // Slots are reused across pages, so the tag, image, listeners and overlay from the
                // previous page are cleared first.
                targetDlImageStory.setTag(null);
                targetDlImageStory.setImageDrawable(null);
                targetDlImageStory.setOnTouchListener(null);
                targetDlImageStory.setOnClickListener(null);
                targetImageOption.setImageDrawable(null);
                // Only the exact string "1" unlocks a story. Any other value is treated as locked.
                if (displayFlag.equals("1")) {
                    // 解禁されたものは取得したバイトデータより画像設定
                    if (iconImageFileByteArray != null) {
                        // The 1-based story id that clickAction reads back when the icon is
                        // tapped.
                        targetDlImageStory.setTag(String.valueOf(imageMapId + 1));
                        targetDlImageStory.setImageBitmap(
                                ApiBitmapByte.getBitmapFromByte(iconImageFileByteArray));

                        targetDlImageStory.setOnTouchListener(buttonOnTouchListener);
                        targetDlImageStory.setOnClickListener(buttonOnClickListener);
                        targetDlImageStory.setVisibility(View.VISIBLE);
                        targetDlImageStory.setEnabled(true);
                        // Throws NumberFormatException if the payment flag is missing or not
                        // numeric.
                        int paymentFlag = extractPaymentFlag(imageMapId);
                        // 課金フラグが立っていたらアイコンを表示
                        targetImageOption.setImageDrawable(null);
                        // Only the value 1 adds the paid badge. Any other number leaves the
                        // overlay empty.
                        if (paymentFlag == 1) {
                            targetImageOption
                                    .setImageBitmap(
                                            ApiBitmapByte.getBitmap(getApplicationContext(),
                                            R.drawable.button_select_paid_sub));
                        }
                    }
                } else {
                    // まだ解禁されていない場合は、ON＞OFF処理を施す
                    if (iconImageFileByteArray != null) {
                        // A locked story shows its icon in the pressed style, has no listeners and
                        // is disabled, with a locked overlay on top.
                        targetDlImageStory
                                .setImageBitmap(
                                ApiCreateWiget.getOnButton(
                                ApiBitmapByte
                                        .getBitmapFromByte(iconImageFileByteArray)));
                        targetDlImageStory.setOnTouchListener(null);
                        targetDlImageStory.setOnClickListener(null);
                        targetDlImageStory.setVisibility(View.VISIBLE);
                        targetDlImageStory.setEnabled(false);
                        targetImageOption.setImageDrawable(null);
                        targetImageOption
                                .setImageBitmap(
                                        ApiBitmapByte.getBitmap(getApplicationContext(),
                                        R.drawable.button_select_story_cs));
                    }
                }
            } else {
                // Slots past the end of the list show a placeholder and ignore taps.
                targetDlImageStory.setImageBitmap(
                        ApiBitmapByte.getBitmap(getApplicationContext(),
                                R.drawable.button_select_story_no));
                targetDlImageStory.setOnTouchListener(null);
                targetDlImageStory.setOnClickListener(null);
                targetDlImageStory.setEnabled(false);
                targetDlImageStory.setVisibility(View.VISIBLE);
                targetImageOption.setImageDrawable(null);
            }
        }
    }

    /**
     * The page is 1-based. Callers keep it within range by hiding the arrows at both ends.
     */
    protected void setNowPage(int page) {
        nowSelectPage = page;
    }

    /**
     * Read by touchAction, setStoryButton and the pager checks, so all of them agree on the
     * current page.
     */
    protected int getNowPage() {
        return nowSelectPage;
    }

    /**
     * Rebuilds the tapped story's key from the 1-based story id: id 12 gives "<mapping
     * key>-story11".
     */
    protected int extractGStoryTypeId() {
        StringBuffer sb = new StringBuffer();
        sb.append(extractMappngKey(getNowGenreId()));
        sb.append("-");
        sb.append(String.format("story%02d", (getNowStoryId() - 1)));

        // Throws NumberFormatException when the key is absent, so it relies on a story id that
        // came from a drawn slot.
        return Integer.parseInt(storyAlbumGstoryTypeId.get(sb.toString()));
    }

    /**
     * Unlike the other lookups, this builds the key from "genreNN" rather than from the genre
     * mapping, so it finds an entry only when the top-level story keys have that form.
     */
    protected int extractTargetGStoryTypeId(int genre, int story) {
        int gstoryTypeId = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("genre%02d", genre));
        sb.append("-");
        sb.append(String.format("story%02d", story));
        String readId = storyAlbumGstoryTypeId.get(sb.toString());
        // A missing entry returns 0, which lets the start-page search in onPostExecute skip keys
        // that do not exist.
        if (readId == null) {
            gstoryTypeId = 0;
        } else {
            gstoryTypeId = Integer.parseInt(readId);
        }

        return gstoryTypeId;
    }

    /**
     * The argument is the 0-based list index, not the 1-based story id.
     */
    protected int extractPaymentFlag(int storyid) {
        StringBuffer sb = new StringBuffer();
        sb.append(extractMappngKey(getNowGenreId()));
        sb.append("-");
        sb.append(String.format("story%02d", storyid));

        // Integer.parseInt throws NumberFormatException if the flag is null or not a number.
        return Integer.parseInt(storyAlbumPaymentFlag.get(sb.toString()));
    }

    /**
     * Maps a genre id to the top-level story key recorded in readCallBackData.
     */
    protected String extractMappngKey(int genreId) {

        // An unknown genre yields null, which StringBuffer.append writes as "null", so every
        // lookup built from it misses.
        String genreid = storyMappingGenre.get(String.valueOf(genreId));

        return genreid;
    }

    /**
     * ＮＥＴワークエラー時の処理
     * （アプリ終了ボタン用）
     */
    @Override
    public void appliEndAction(DialogInterface dialog, int selectnum) {
        // The flag stops onProgressUpdate and onPostExecute from showing dialogs or drawing the
        // screen after the user quits.
        appliEndFlag = true;
        finish();
        dialog.dismiss();
    }

    /**
     * ＮＥＴワークエラー時の処理
     * （リトライボタン用）
     */
    @Override
    public void appliRetryAction(DialogInterface dialog, int selectnum) {
        // Yes counts one more attempt toward the limit of 4 checked in getAlbumStoryConnectData,
        // and clears dialogWaitFlag.
        if (DialogInterface.BUTTON_POSITIVE == selectnum) {
            connectRetryCount++;
            dialogWaitFlag = false;
        } else if (DialogInterface.BUTTON_NEGATIVE == selectnum) {
            // No ends the screen through finishByError and sets the end flag so the background
            // task's callbacks do nothing more.
            appliEndFlag = true;
            finishByError();
        }
        // The dialog is dismissed whichever button was chosen.
        dialog.dismiss();
    }
    /**
     * アルバムにおける非同期通信処理
     *
     * サーバーからストーリー選択情報を取得する。
     */
    private class AsyncConnectAlbumExtra extends AsyncTask<Void, Integer, Void> {

        /**
         * 事前処理
         */
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the indicator is up before the fetch starts.
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：START");
            // インジケータの表示
            setIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPreExecute：END");
        }

        /**
         * 非同期処理
         */
        @Override
        protected Void doInBackground(Void... value) {
            // The whole fetch loop runs here on the worker thread, including waiting for the
            // user's answer to each dialog.
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：START");
            // 取得処理
            getAlbumStoryConnectData();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：doInBackground：END");
            return null;
        }

        /**
         * 更新処理（同期）
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：START");
            // ダイアログ表示
            if (!appliEndFlag) {
                // publishProgress carries the dialog kind from the worker thread. Dialogs are
                // suppressed once the user has chosen to quit.
                callDialog(values[0]);
            }
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onProgressUpdate：END");
        }

        /**
         * 事後処理
         */
        @Override
        protected void onPostExecute(Void result) {
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：START");
            // If the user quit during the fetch, the screen is not drawn, but the indicator is
            // still removed.
            if (!appliEndFlag) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // スタートポイントの指定がある場合
                    if (bundle.getInt("put_extra_gstory_type_id") != 0) {
                        setNowGStoryTypeId(bundle.getInt("put_extra_gstory_type_id"));
                        int displaySize = dlImageStory.length;
                        int storyListSize = storyAlbumGstoryTypeId.size();
                        // 開始位置を取得するために総当り
                        for (int i = 0, loop = storyCount; i < loop; i++) {
                            // Looks through every genre and list index for the requested story
                            // type id.
                            for (int j = 0, subLoop = storyListSize; j < subLoop; j++) {
                                // extractTargetGStoryTypeId returns 0 for missing keys, and a
                                // nonzero requested id never equals that 0.
                                if (getNowGStoryTypeId() == extractTargetGStoryTypeId(i, j)) {
                                    // For example, a match at index j = 11 gives page 11 / 8 + 1 =
                                    // 2.
                                    setNowPage((j / displaySize) + 1);
                                    // Leaves only the inner loop, so a match found for a later
                                    // genre would set the page again.
                                    break;
                                }
                            }
                        }
                    } else {
                        // With no extras bundle at all, the page keeps its initial value of 1.
                        setNowPage(1);
                    }
                }
                // 画面表示処理
                initScreenDrawable();
            }
            // インジケータの削除
            removeIndicator();
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + " ：onPostExecute：END");
        }

        /**
         * 通信処理：ストーリー選択情報取得
         *
         * サーバーよりストーリー選択の「表示フラグ」「ＳＴＯＲＹタイプＩＤ」
         * 「お支払い済みフラグ」「カテゴリーアイコン」の値を受け取る
         */
        protected void getAlbumStoryConnectData() {
            // Loops until the response parses or waitDialog returns false. Each failure shows one
            // dialog and then waits for the user.
            ApiTraceLog.LogD(getApplicationContext(),
                    "getStorySelectConnectData：START");
            // ストーリー選択画面の通信処理
            while (true) {
                // Each pass requests the story selection data again for the current season.
                try {
                    byte[] callBackData = ApiDlGetListScenario.getStorySelectData(
                            getApplicationContext(), String.valueOf(getNowSeasonId()),
                            define.url_story_select_extra);
                    // A null response is a connection failure. Dialogs keep offering retry until
                    // the count reaches 4.
                    if (callBackData == null) {
                        // With the count starting at 0, four failures each offer retry, and after
                        // four answers of yes the fifth failure shows the connection error dialog
                        // instead.
                        if (connectRetryCount == 4) {
                            // リトライ回数が上限に達した場合
                            publishProgress(DIALOG_CONNECT_ERROR);
                        } else {
                            publishProgress(DIALOG_CONNECT_RETRY);
                        }
                    } else {
                        ApiTraceLog.LogD(getApplicationContext(),
                                "getStorySelectConnectData：GET DATA");
                        // callBackDataの解析
                        if (!readCallBackData(callBackData)) {
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "getStorySelectConnectData：NOT RESOLVE DATA");
                            // The response arrived but could not be parsed into a genre, so the
                            // app error dialog is shown.
                            publishProgress(DIALOG_APPLI_ERROR);
                        } else {
                            ApiTraceLog.LogD(getApplicationContext(),
                                    "getStorySelectConnectData：RESOLVE DATA");
                            // Success leaves the loop without waiting on any dialog.
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors that reach this loop show the data error dialog and are logged.
                    publishProgress(DIALOG_DATA_ERROR);
                    FuncSendError.writeLog(getApplicationContext(), e);
                } catch (Exception e) {
                    // Any other exception, such as a failure inside readCallBackData outside its
                    // own catches, is handled the same way as a JSON error.
                    publishProgress(DIALOG_DATA_ERROR);
                    FuncSendError.writeLog(getApplicationContext(), e);
                }
                // false stops the fetch with the maps in whatever state the last parse left them.
                if (!waitDialog()) {
                    return;
                }
            }
            ApiTraceLog.LogD(getApplicationContext(),
                    "getStorySelectConnectData：END");
        }

        /**
         * 読み込んだデータの展開処理
         */
        protected boolean readCallBackData(byte[] readData) {
            // Returns true after parsing the first story entry that is an object. Returns false
            // for a null decode result, no such entry, or a JSON or encoding error, which are
            // logged.
            try {
                // 受信データをJSONに変換
                JSONObject selectData = ApiCreateWiget.returnEncodingCode(readData);
                // A null decode result falls through to return false.
                if (selectData != null) {

                    // story要素を取得
                    JSONObject nSelectDataStory = selectData.optJSONObject("story");

                    // 作業用の配列を用意
                    LinkedHashMap<String, String> storyAlbumGenreId =
                            new LinkedHashMap<String, String>();
                    // The maps are created anew on each attempt, so a failed earlier parse leaves
                    // nothing behind.
                    storyMappingGenre = new LinkedHashMap<String, String>();
                    storyAlbumDisplayFlag =
                            new LinkedHashMap<String, String>();
                    storyAlbumGstoryTypeId =
                            new LinkedHashMap<String, String>();
                    storyAlbumPaymentFlag =
                            new LinkedHashMap<String, String>();
                    storyAlbumIconImageFileName =
                            new LinkedHashMap<String, String>();

                    if (nSelectDataStory != null) {
                        // Counts every top-level story entry, and the start-page search uses it as
                        // the genre count.
                        storyCount = nSelectDataStory.length();
                        JSONObject[] nSelectStory = new JSONObject[storyCount];
                        JSONObject[] nSelectGenreStory = new JSONObject[storyCount];

                        /*
                         * JSONObjectのキーを一度List形式に変換し、
                         * ソートしてからキーの順に処理を行う。
                         */
                        // storyレベルから要素取得
                        Iterator<String> storyKeyHashIte = nSelectDataStory.keys();
                        // List形式に変換
                        List<String> storyKeyList = new ArrayList<String>(storyCount);
                        // ループさせて、List形式に変換
                        while (storyKeyHashIte.hasNext()) {
                            // Keys are collected into a list so they can be processed in sorted
                            // order, since JSONObject key order is not guaranteed.
                            String storyHashIdKeys = storyKeyHashIte.next();
                            storyKeyList.add(storyHashIdKeys);
                        }
                        // キー文字列をソート処理
                        Collections.sort(storyKeyList);
                        // ループ処理
                        for (int i = 0, loop = storyCount; i < loop; i++) {
                            // Keys are compared as strings, so zero-padded keys keep their numeric
                            // order.
                            String managerStoryHashIdKey = storyKeyList.get(i);
                            nSelectStory[i] =
                                    nSelectDataStory.optJSONObject(managerStoryHashIdKey);
                            // Only the first entry that is an object is expanded, because the
                            // method returns once its story list is stored.
                            if (nSelectStory[i] != null) {
                                // Overwrites the genre from the intent, which keeps
                                // extractMappngKey consistent with the keys stored below.
                                setNowGenreId(nSelectStory[i].getInt("m_genre_id"));
                                storyAlbumGenreId.put(managerStoryHashIdKey, String.valueOf(getNowGenreId()));
                                // Records genre id to story key, the reverse of what
                                // extractMappngKey needs.
                                storyMappingGenre.put(nSelectStory[i].getString("m_genre_id"),
                                        managerStoryHashIdKey);

                                // story_listレベルから要素取得
                                nSelectGenreStory[i] =
                                        nSelectStory[i].optJSONObject("story_list");
                                // Assumes story_list exists. If it is missing, optJSONObject
                                // returns null and keys() throws, and that exception reaches the
                                // catch in the fetch loop.
                                Iterator<String> chapterListIte = nSelectGenreStory[i].keys();
                                // List形式に変換
                                List<String> chapterListKeyList =
                                        new ArrayList<String>(storyCount);
                                // ループさせて、List形式に変換
                                while (chapterListIte.hasNext()) {
                                    String chapterListHashIdKeys = chapterListIte.next();
                                    chapterListKeyList.add(chapterListHashIdKeys);
                                }
                                // キー文字列をソートして処理
                                Collections.sort(chapterListKeyList);
                                // Each chapter key is processed in sorted order, which gives the
                                // list indexes used for paging.
                                int chapterListSize = chapterListKeyList.size();
                                JSONObject[] nSelectStoryList = new JSONObject[chapterListSize];
                                for (int j = 0; j < chapterListSize; j++) {
                                    String nStoryKey = chapterListKeyList.get(j);
                                    String hashKey = "";
                                    StringBuffer sb = new StringBuffer();
                                    sb.append(managerStoryHashIdKey);
                                    sb.append("-");
                                    sb.append(nStoryKey);
                                    // Combined key such as "<story key>-story03", the same form
                                    // that setStoryButton rebuilds.
                                    hashKey = sb.toString();
                                    nSelectStoryList[j] = nSelectGenreStory[i].optJSONObject(nStoryKey);
                                    // Entries that are not objects are skipped. A missing field
                                    // throws JSONException, which makes the method return false.
                                    if (nSelectStoryList[j] != null) {
                                        // All four maps are filled together, so they share the
                                        // same key set and size.
                                        storyAlbumDisplayFlag.put(hashKey,
                                                nSelectStoryList[j].getString("display_flg"));
                                        storyAlbumGstoryTypeId.put(hashKey,
                                                nSelectStoryList[j].getString("gstory_type_id"));
                                        storyAlbumPaymentFlag.put(hashKey,
                                                nSelectStoryList[j].getString("payment_flag"));
                                        storyAlbumIconImageFileName.put(hashKey,
                                                nSelectStoryList[j].getString("story_image_file_name"));
                                    }
                                }
                                // 最初に取得できたジャンルの展開で完了
                                return true;
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Decoding failures are logged, and the method reports failure.
                FuncSendError.writeLog(getApplicationContext(), e);
            } catch (JSONException e) {
                // A missing field or wrong type in any expanded entry fails the whole parse.
                FuncSendError.writeLog(getApplicationContext(), e);
            }

            // Reached by any path that did not expand a story entry.
            return false;
        }

        /**
         * ダイアログ呼び出し処理
         */
        protected void callDialog(Integer num) {
            // Maps the progress value sent by publishProgress to a dialog. Values other than the
            // four kinds show nothing.
            switch (num) {
                // The only dialog that offers two choices, retry or give up.
                case DIALOG_CONNECT_RETRY:
                    // 接続リトライダイアログ
                    ApiCreateDialog.showTwoButtonDialog(getActivity(), define.CONNECT_RETRY,
                            define.COMMON_YES, define.COMMON_NO,
                            new AppliRetryDialogOnClickListener());
                    break;

                // Shown once the retry limit is reached, with a single OK button.
                case DIALOG_CONNECT_ERROR:
                    // 接続エラーダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.CONNECT_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                // Shown when a response arrives but yields no usable story data.
                case DIALOG_APPLI_ERROR:
                    // アプリエラーダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.APPLI_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                // Shown for JSON or other errors thrown during the fetch.
                case DIALOG_DATA_ERROR:
                    // データエラーダイアログ
                    ApiCreateDialog.showOneButtonDialog(getActivity(), define.DATA_ERROR,
                            define.COMMON_OK, new AppliErrorDialogOnClickListener());
                    break;

                // Unknown values are ignored.
                default:
                    // do nothing
                    break;
            }
        }

    }
}
