/*
 * Holds one purchase receipt: the raw JSON text and its signature are stored as given, and the
 * JSON is parsed once in the constructor into fields that the getters return. Parsing stops at the
 * first missing or invalid required key, and the fields not yet reached keep their defaults of
 * null or 0.
 */
package com.renralia.api.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IabPurchaseの<br>
 * 構造体データを格納します。<br>
 * 購入時のレシートデータを保持し、<br>
 * 解析を行います。<br>
 *
 */
public class IabPurchase {
    /**
     * Package-private, so classes in this package can read or set these fields directly.
     */
    String mItemId;
    String mToken;
    String mPurchaseData;
    String mSignatureData;
    String mOrderId;
    String mPackageName;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;

    /**
     * 課金を行った際のレシートデータから各情報を解析します。<br>
     * 
     * @param jsonPurchaseInfo
     *            購入時のレシート情報
     * @param signature
     *            署名検証
     */
    public IabPurchase(String jsonPurchaseInfo, String signature) {
        // Stored before parsing, so getPurchaseData and toString return the input even when
        // parsing fails.
        mPurchaseData = jsonPurchaseInfo;
        try {
            // getString, getLong and getInt throw when a key is absent, and the empty catch
            // swallows this; for example, a receipt without "developerPayload" keeps orderId
            // through purchaseState but leaves mToken null.
            JSONObject o = new JSONObject(mPurchaseData);
            mOrderId = o.getString("orderId");
            mPackageName = o.getString("packageName");
            mItemId = o.getString("productId");
            mPurchaseTime = o.getLong("purchaseTime");
            mPurchaseState = o.getInt("purchaseState");
            mDeveloperPayload = o.getString("developerPayload");
            // "token" が無い場合は "purchaseToken" を使用する
            mToken = o.optString("token", null);
            if (mToken == null) mToken = o.getString("purchaseToken");
        } catch (JSONException e) {
        }
        // Set outside the try, so the signature is kept whatever happens to the JSON.
        mSignatureData = signature;
    }

    /**
     * レシートから解析した注文IDを取得します。<br>
     * 
     * @return 注文ID
     */
    public String getOrderId() {
        return mOrderId;
    }

    /**
     * パッケージ名を取得します。
     * 
     * @return パッケージ名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * レシートから解析したアイテムIDを取得します。<br>
     * 
     * @return アイテムID
     */
    public String getItemId() {
        return mItemId;
    }

    /**
     * レシートから解析した購入日時を取得します。<br>
     * 
     * @return 購入時刻
     */
    public long getPurchaseTime() {
        // Returns 0 when parsing stopped before "purchaseTime".
        return mPurchaseTime;
    }

    /**
     * 購入状態を取得します。 <br>
     * 
     * @return 購入状態
     */
    public int getPurchaseState() {
        return mPurchaseState;
    }

    /**
     * 購入リクエスト時に指定した情報を取得します。 <br>
     * アプリケーション側で独自に付与した情報を取得出来ます。
     * 
     * @return 開発者ペイロード
     */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * 購入時の権利取得トークンを取得します。
     * 
     * @return トークン
     */
    public String getToken() {
        return mToken;
    }


    /**
     * 購入時のレシート情報を取得します。
     * 
     * @return レシート情報
     */
    public String getPurchaseData() {
        return mPurchaseData;
    }

    /**
     * 購入時の署名データを取得します。
     * 
     * @return 内容署名
     */
    public String getSignatureData() {
        return mSignatureData;
    }

    @Override
    public String toString() {
        // Prints the raw receipt text, not the parsed fields.
        return "PurchaseInfo:" + mPurchaseData;
    }
}
