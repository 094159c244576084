/*
 * Static helpers for Android screens: reading the app's version code, releasing view and bitmap
 * resources, reading key-value parameters from URL-like strings, removing spaces, blocking
 * repeated presses on image buttons with a view tag, and scaling font sizes by the device's
 * physical screen width. Most helpers stand alone. getParameterValue relies on splitParameter,
 * setScaleSize on getStatusBarHeight, and the View overloads of cleanupView and checkButtonTouch
 * delegate to the more specific ones.
 */
package com.renralia.api.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * 汎用的な処理をする共通クラス<br>
 * アプリケーションバージョン取得やスケール、再利用可能なメソッドはここに記述する
 * 
 */
public class ApiUtility {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ApiUtility() {
    }

    /**
     * アプリバージョンの取得
     * 
     * @param context
     * @return アプリバージョン ・正常に取得出来なかった場合は0を返す
     */
    public static int getApplicationVersion(Context context) {
        // Stays 0 when the package lookup fails or returns null.
        int appliVersion = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                appliVersion = 0;
            } else {
                appliVersion = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appliVersion;
    }

    /**
     * Viewリソース解放のための共通メソッド<br> 渡されたViewのオブジェクトタイプによって最適な解放方法を選択し実行するためViewクラスからの呼び出し可能
     * 
     * @param view
     */
    public static void cleanupView(View view) {
        if (view == null) {
            return;
        }

        // Branch order matters: ImageButton extends ImageView, and WebView is a ViewGroup, so both
        // must be tested before the broader types. A WebView's children are therefore not visited.
        if (view instanceof ImageButton) {
            // ボタンアニメーション終了
            ImageButton ib = (ImageButton) view;
            ib.setImageDrawable(null);
            ib.setOnClickListener(null);
            ib.setOnTouchListener(null);
            ib.clearAnimation();
        } else if (view instanceof ImageView) {
            ImageView iv = (ImageView) view;
            iv.setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            SeekBar sb = (SeekBar) view;
            sb.setProgressDrawable(null);
        } else if (view instanceof VideoView) {
            VideoView vv = (VideoView) view;
            vv.clearFocus();
            vv.setVideoURI(null);
            vv.setOnCompletionListener(null);
            vv.setOnTouchListener(null);
            vv.setOnClickListener(null);
        } else if (view instanceof WebView) {
            WebView wv = (WebView) view;
            wv.stopLoading();
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            // After destroy the WebView must not be used again.
            wv.destroy();
        } else if (view instanceof ViewGroup) {
            /*
             * 上記に当てはまるクラス以外でサブクラスがある場合は子Viewを再帰的に呼び出す
             */
            ViewGroup vg = (ViewGroup) view;
            // Only containers that match no earlier branch recurse; each child is cleaned by its
            // own type.
            for (int i = 0; i < vg.getChildCount(); i++) {
                cleanupView(vg.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Also covers Button, EditText and other TextView subclasses, whose text is cleared.
            tv.setText(null);
        }
    }

    /**
     * Viewリソース解放のための共通メソッド<br> 渡されたViewのオブジェクトタイプによって最適な解放方法を選択し実行するためViewクラスからの呼び出し可能
     * 
     * @param arrayView
     */
    public static void cleanupView(View[] arrayView) {
        // A null array is ignored, and null elements are skipped by the single-view overload.
        if (arrayView != null) {
            for (View view : arrayView) {
                cleanupView(view);
            }
        }
    }

    /**
     * ビットマップのリソース開放
     * 
     * @param bitmap
     */
    public static void cleanupBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // After recycle the bitmap's pixels are gone, so it must not be drawn again.
            bitmap.recycle();
        }
    }



    /**
     * 文字列からパラメータの値を取得する
     * 
     * @param strUrl 取得元の文字列
     * @param key パラメータ名
     * @return 値
     */
    public static String getParameterValue(String strUrl, String key) {
        // Returns "" for null or empty input and for an absent key.
        String value = "";

        if (strUrl != null && !"".equals(strUrl)) {
            // A quick text check only; the key must still match exactly, so "?ab=1" with key "a"
            // passes here but yields "".
            if (strUrl.contains(key)) {
                Map<String, String> params = splitParameter(strUrl);
                if (params.containsKey(key)) {
                    value = params.get(key);
                }
            }
        }
        return value;
    }

    /**
     * 文字列よりパラメータを取得しマップデータに格納する<br> マップデータの格納の順序は、文字列の後方は後に格納されマップを取得した後の順番は保証しないので注意
     * 
     * @param strUrl 取得元の文字列
     * @return パラメータ値を格納したマップデータ
     */
    public static Map<String, String> splitParameter(String strUrl) {
        Map<String, String> params = new HashMap<String, String>();

        if (strUrl == null || "".equals(strUrl)) {
            return params;
        }

        String paramstr = null;
        if (strUrl.indexOf("?") > -1) {
            paramstr = strUrl.substring(strUrl.indexOf("?") + 1);
        } else if (strUrl.indexOf("//") > -1) {
            paramstr = strUrl.substring(strUrl.indexOf("//") + 2);
        }

        if (paramstr == null || "".equals(paramstr)) {
            return params;
        }

        String[] paramarr = paramstr.split("&");
        if (paramarr == null || paramarr.length == 0) {
            return params;
        }

        for (String param : paramarr) {
            // split drops trailing empty parts, so "a=" gives ["a"] and stores "". "a=b=c" stores
            // "b", and a later duplicate key replaces an earlier one.
            String[] keyval = param.split("=");
            // A segment of only "=" splits to an empty array and ends parsing, so "?a=1&=&b=2"
            // returns {a=1}.
            if (keyval == null || keyval.length == 0) {
                return params;
            }

            // A key without "=" stores "" and parsing goes on, so "?a&b=2" gives {a="", b=2}.
            if (keyval.length < 2) {
                params.put(keyval[0], "");
                continue;
            }

            params.put(keyval[0], keyval[1]);
        }
        return params;
    }

    /**
     * 文字列内のスペースを取り除く<br> 整形後の文字列を返す
     * 
     * @param str スペースを除去したい文字列
     * @return スペース除去後の文字列
     */
    public static String trimSpace(String str) {
        if (str != null && !"".equals(str)) {
            // Removes only the ASCII space; tabs and full-width spaces remain, and null or "" come
            // back unchanged.
            str = str.replaceAll(" ", "");
        }
        return str;
    }


    /**
     * 画像ボタンの多重タッチ防止<br> タッチ中の画像ボタンにフラグを立て、押下中は再度のタッチを受け付けない
     * 
     * @param action タッチイベント
     * @param v タッチされたView
     * @return true 送信して良い
     */
    public static boolean checkButtonTouch(int action, View v) {
        if (v instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) v;
            return checkButtonTouch(action, imageButton);
        }
        // Views other than ImageButton are never blocked.
        return true;
    }

    /**
     * 画像ボタンの多重タッチ防止<br> タッチ中の画像ボタンにフラグを立て、押下中は再度のタッチを受け付けない
     * 
     * @param action タッチイベント
     * @param imageButton タッチされたView
     * @return true 送信して良い
     */
    public static boolean checkButtonTouch(int action, ImageButton imageButton) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Tag key -1 holds the pressed state. A second ACTION_DOWN before ACTION_UP or
            // ACTION_CANCEL returns false. Other actions such as ACTION_MOVE leave the tag alone
            // and return true.
            if (imageButton.getTag(-1) != null) {
                if ((Boolean) imageButton.getTag(-1) == true) {
                    return false;
                }
            }
            imageButton.setTag(-1, true);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            imageButton.setTag(-1, false);
            break;

        default:
            break;
        }
        return true;
    }

    /**
     * フォントサイズをスケール変更を行う<br>
     * Android 3系以降にも対応
     * 
     * @param context
     * @param size
     *            : 本来のフォントサイズ
     * @return スケールを考慮したフォントサイズ
     */
    public static float setScaleSize(Context context, float size) {
        // The reference width is 800 px at 240 dpi, about 3.33 inches. On API 13 or later, a 1080
        // px width at xdpi 480 with a 72 px status bar gives (1080 - 72) / 480 = 2.1 inches, a
        // scale of 0.63, so size 20 becomes 12.6.
        float baseInch;// 基準となるインチ数（画面幅）

        float baseWidth = 800, baseDpi = 240;
        baseInch = baseWidth / baseDpi;// 基準となるインチ数の設定
        float resultScale;
        float actualWidth;// 実機の画面幅
        float actualInch;// 実機のインチ数
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        // API 13未満は Display#getWidth()、13以上は Display#getSize() で画面幅を取得する
        if (Integer.valueOf(Build.VERSION.SDK_INT) < 13) {
            // API 13未満
            actualWidth = disp.getWidth();
            actualInch = actualWidth / displaymetrics.xdpi;
        } else {
            // 13以上の場合は
            Point outSize = new Point();
            disp.getSize(outSize);
            // The status bar height is subtracted from the width here only, not in the older
            // branch.
            actualWidth = (outSize.x - getStatusBarHeight(context));
            actualInch = actualWidth / displaymetrics.xdpi;
        }

        resultScale = actualInch / baseInch;
        return size * resultScale;

    }



    /**
     * ステータスバーの高さを算出する
     * 
     * @param cntxt
     * @return ステータスバーの高さ
     */
    private static int getStatusBarHeight(Context cntxt) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is missing, so the height then stays
        // 0.
        int resourceId =
                cntxt.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = cntxt.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
