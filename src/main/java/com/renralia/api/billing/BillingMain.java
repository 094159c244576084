/*
 * Runs one in-app purchase of a single product through Google Play billing and a game server, then
 * sends the user on to another screen. onCreate copies the product and screen context from the
 * launching Intent into the memory* fields, and onResume sets up the billing helper. When setup
 * succeeds, postStartApi gets a server token and opens the Play purchase flow. The Play result
 * arrives in onActivityResult, or comes straight from the helper for an already owned item, and is
 * posted by postFinishApi. A positive give_status leads to purchase tracking and
 * billingBack(true); server and Play errors show a non-cancelable dialog whose OK calls
 * billingBack(false).
 */
package com.renralia.api.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.AdX.tag.AdXConnect;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.billing.util.HttpPostHandler;
import com.renralia.api.billing.util.HttpPostTask;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.api.billing.util.IabPurchase;
import com.renralia.api.billing.util.IabResult;
import com.renralia.api.billing.util.Inventory;
import com.renralia.api.billing.util.SkuDetails;
import com.renralia.function.Func5Rocks;
import com.renralia.function.FuncSetItem;
import com.renralia.function.FuncTrackRemarketing;
import com.renralia.g.define.define;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BillingMain extends Activity {
    
    /**
     * Request code passed to startBuyFlow; onActivityResult acts on a successful result only when
     * it comes back with this same code.
     */
    public static final int ACTION_CHARGE_REQUEST = 1;
    static final String TAG = "BillingMain";

    /**
     * Used as the second AdX event name after the finish API replies; it is public and static, and
     * no method of this class assigns it.
     */
    public static String ad_m_item;
    
    /** 画面名. */
    protected String VIEW_NAME = "課金画面.";
    
    /** Progress. */
    private ProgressDialog _progressDialog = null;
    /**
     * Created in setupBilling and disposed in onDestroy, which also sets it back to null so the
     * late inventory listener can tell the screen is gone.
     */
    private IabHelper _billingHelper = null;
    /**
     * These texts stay empty until switchMessage fills them in onCreate, in English or Japanese
     * depending on the package name.
     */
    private String MESSAGE_CONNECTION = "";
    private String MESSAGE_ERROR = "";
    private String MESSAGE_PURCHASE_FAIL = "";
    private String MESSAGE_UNEXPECTED_ERROR = "";
    private String MESSAGE_PURCHASE_CANCEL = "";
    private String MESSAGE_PURCHASE_SUCCESS = "";
    private String MESSAGE_BOUGHT_SUCCESS = "";
    private String MESSAGE_CONFIRM = "";
    private String MESSAGE_RESUME_PROCESS = "";
    
    /**
     * Static, so it is shared by every instance; it is reloaded from preferences on each onCreate
     * and sent as "dlap_uid" to both server APIs.
     */
    private static String dlap_uid = null;
    /**
     * Becomes true once Play setup succeeds and is never cleared, so setup and the start API run
     * at most once per instance.
     */
    private boolean _setUpFlag;
    private boolean _responseFlag;
    
    boolean isIntentExecute = false;
    
    /**
     * Defaults used when the launching Intent has no extras; season 4 selects the story-intro
     * route in onCreate and in both billingBack methods.
     */
    protected int memorySeasonId = 1;
    protected int memoryGenreId = 1;
    protected int memoryGStoryTypeId = 1;
    protected String memoryButtonImageName = null;
    protected boolean memoryBuyFlag = false;
    protected String memoryProductNumber = null;
    protected String memoryItemId = null;
    protected int memoryFreeDisplayFlag = 0;
    
    /**
     * Read from the extras only when the season is not 4; otherwise it keeps 0.
     */
    protected int memorySetItemDisplayFlag = 0;
    
    /**
     * Read from the extras only when the season is 4, and sent back as the story-intro screen's
     * back index.
     */
    protected int memoryIntentFrom = 0;
    
    protected int memorySaleFlag = 0;
    
    /** レシートデータ. */
    protected String purchaseData = null;
    
    /** サインデータ. */
    protected String signatureData = null;
    
    /** データ一時保管. */
    protected String buyTempData = null;
    
    /**金額 */
    private String price = null; 
    
    /**通貨記号 */
    private String priceCurrencyCode = null;

    /**
     * Missing int keys read as 0 and missing strings as null, while a null bundle leaves every
     * memory* field at its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // スーパーコール
        super.onCreate(savedInstanceState);
        isIntentExecute = false;
        Bundle extras = this.getIntent().getExtras();
        if(extras != null){
            setNowSeasonId(extras.getInt("put_extra_season_id"));
            setNowGenreId(extras.getInt("put_extra_genre_id"));
            setNowGStoryTypeId(extras.getInt("put_extra_gstory_type_id"));
            setBuyButtonImageName(extras.getString("put_extra_buy_button"));
            setBuyFlag(extras.getBoolean("put_extra_buy_flag"));
            setBuyStoryProductNumber(extras.getString("put_extra_product_number"));
            setBuyStoryItemId(extras.getString("put_extra_item_id"));
            setFreeDisplayFlag(extras.getInt("put_extra_free_display_flag"));
            // The story-intro route carries only its back index, while other seasons carry the
            // set-item and sale flags; billingBack() returns each group to the screen it came
            // from.
            if (getNowSeasonId() == 4){
                setIntentFrom(extras.getInt("put_extra_story_intro_back"));
            }else{
                setSetItemDisplayFlag(extras.getInt("put_extra_set_item_display_flag"));
                setNowSaleFlag(extras.getInt("put_extra_sale_flag"));
            }
        }
        dlap_uid = ApiPreferences.loadAplUid(getApplicationContext());
        // Both flags start false, so the first onResume begins billing setup.
        _setUpFlag = false;
        _responseFlag = false;
        switchMessage(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the Play purchase screen resumes this activity again; the flag check
        // stops a second setup and a second start API call.
        if (!_setUpFlag && !_responseFlag) {
            setupBilling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's Play connection; the null check covers a destroy that happens
        // before onResume ever created it.
        if (_billingHelper != null) {
            _billingHelper.dispose();
        }
        _billingHelper = null;
    }

    /**
     * 課金画面からの遷移.
     */
    public void billingBack(boolean purchaseFlag) {
        // LOGの出力
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：START");
        // The inventory listener comes back here after postFinishApi has already left the screen.
        if (isFinishing()) {
            return;
        }
        
        // false goes back to the intro screen through billingBack(); true goes forward to the
        // purchased content.
        if(!purchaseFlag){
            billingBack();
        }else{
            //インテント遷移
            Intent intent;
            int seasonId = getNowSeasonId();
            // Seasons other than 4 open the chapter screen with only the season and story type;
            // season 4 reopens story intro with the full extras so it can redraw itself.
            if (seasonId != 4) {
                intent = ViewEnum.CHAPTER.getIntent(getApplicationContext());
                int genreId = getNowGenreId();
                // For a set item the chapter screen gets FuncSetItem.getMainGStoryTypeId() rather
                // than this screen's own story type id.
                if (genreId == 8) {//セット品目
                    intent.putExtra("put_extra_season_id", getNowSeasonId());
                    intent.putExtra("put_extra_gstory_type_id", FuncSetItem.getMainGStoryTypeId());
                } else {
                    intent.putExtra("put_extra_season_id", getNowSeasonId());
                    intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
                }
            } else {
                intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
                intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
                intent.putExtra("put_extra_product_number", getBuyStoryProductNumber());
                intent.putExtra("put_extra_item_id", getBuyStoryItemId());
                intent.putExtra("put_extra_season_id", getNowSeasonId());
                intent.putExtra("put_extra_genre_id", getNowGenreId());
                intent.putExtra("put_extra_buy_button", getBuyButtonImageName());
                intent.putExtra("put_extra_buy_flag", isBuyFlag());
                intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());
                intent.putExtra("put_extra_story_intro_back", getIntentFrom());
            }
            // Starting the next screen and then finishing keeps this one off the back stack;
            // isFinishing() is then true, so any later billingBack call returns at once.
            startActivity(intent);
            finish();
            
            ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingFinish：END");
        }
    }

    /**
     * 課金画面からの遷移.
     */
    public void billingBack() {
        // LOGの出力
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：START");
        // Guards against a second navigation once this screen has already started leaving.
        if (isFinishing()) {
            return;
        }
        
        // 前画面を再表示させるため、前画面をIntentに持たせる）
        // 終了
        Intent intent;

        int seasonId = getNowSeasonId();
        if(seasonId != 4){
            int genreId = getNowGenreId();
            // Genre 8 returns to the set-item intro screen, any other genre to the character intro
            // screen.
            if (genreId == 8) {//セット品目
                intent = ViewEnum.SET_ITEM_INTRO.getIntent(getApplicationContext());
            } else {
                intent = ViewEnum.CHARACTER_INTRO.getIntent(getApplicationContext());
            }
            // The set-item and sale flags go back only to the intro screens of seasons other than
            // 4, matching where onCreate reads them.
            intent.putExtra("put_extra_set_item_display_flag", getSetItemDisplayFlag());
            
            intent.putExtra("put_extra_sale_flag", getNowSaleFlag());
            
        }else{
            intent = ViewEnum.STORY_INTRO.getIntent(getApplicationContext());
            intent.putExtra("put_extra_story_intro_back", getIntentFrom());
        }
        // These extras use the same keys onCreate reads, so a BillingMain started again from that
        // screen restores the same state.
        intent.putExtra("put_extra_gstory_type_id", getNowGStoryTypeId());
        intent.putExtra("put_extra_product_number", getBuyStoryProductNumber());
        intent.putExtra("put_extra_item_id", getBuyStoryItemId());
        intent.putExtra("put_extra_season_id", getNowSeasonId());
        intent.putExtra("put_extra_genre_id", getNowGenreId());
        intent.putExtra("put_extra_buy_button", getBuyButtonImageName());
        intent.putExtra("put_extra_buy_flag", isBuyFlag());
        intent.putExtra("put_extra_free_display_flag", getFreeDisplayFlag());

        startActivity(intent);
        finish();
        
        ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "billingBack：END");
    }

    private void setupBilling() {
        // The spinner shows MESSAGE_CONNECTION while the helper connects to Play.
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setMessage(MESSAGE_CONNECTION);
        _progressDialog.show();
        
        // IabHelperを生成
        _billingHelper = new IabHelper(this);
        
        // PlayStore接続
        _billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup leaves straight back to the intro screen without a dialog.
                if (!result.isSuccess()) {
                    billingBack(false);
                    return;
                }
                // The flag is set before the buy flow starts, so the resume that follows the Play
                // screen does not repeat setup.
                _setUpFlag = true;
                _progressDialog.cancel();
                startBuyFlow();
            }
        });
    }
    
    /**
     * Only calls the start API; the Play purchase screen opens later, from that API's success
     * handler.
     */
    private void startBuyFlow(){
        postStartApi();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // RESPONSE_CODE 0 is Play's OK code; it is also what getIntExtra returns when the extra is
        // absent.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        if(responseCode == 0){
            // A code 0 result with any other request code is ignored, leaving the screen as it is.
            if(ACTION_CHARGE_REQUEST == requestCode){
                setPurchaseData(data.getStringExtra("INAPP_PURCHASE_DATA"));
                setSignatureData(data.getStringExtra("INAPP_DATA_SIGNATURE"));
                // The finish API needs both the receipt JSON and its signature; if either is null
                // or empty the purchase is reported as cancelled.
                if (getPurchaseData() == null ||
                        getSignatureData() == null ||
                        0 == getPurchaseData().length() ||
                        0 == getSignatureData().length()) {
                    showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
                } else {
                    postFinishApi();
                }
            }
        }else{
            // Code 1 is Play's user-cancelled code, which returns to the intro screen quietly;
            // every other code shows the cancel message.
            if (responseCode == 1) {
                billingBack(false);
            } else {
                showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_CANCEL);
            }
        }
    }

    private void postStartApi(){
        HttpPostHandler handler = new HttpPostHandler() {
            @Override
            public void onPostSuccess(String response) {
                boolean result = true;
                ApiTraceLog.LogD(getApplicationContext(), "PostStartResuponse : " + response);
                
                // The raw reply is decoded by ApiConnectMgr before JSON parsing, and both forms
                // are logged.
                String returnJson = ApiConnectMgr.decodeGetString(response);
                ApiTraceLog.LogD(getApplicationContext(), "decodeGetString : " + returnJson);
                
                try {
                    JSONObject jsonObj = new JSONObject(new String(returnJson));
                    String value = jsonObj.optString("result");
                    // A "result" of "0" or "false" marks failure, which shows the unexpected-error
                    // text tagged ERROR:202.
                    if(value == null || value.equals("0") || value.equals("false")){        
                        result = false;
                    }
                    
                    if(!result){
                        showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:202");
                    } else{
                        
                        // buy_temp_data is kept for postFinishApi; purchase_id is handed to
                        // startBuyFlow together with the product number and request code 1.
                        setBuyTempData(jsonObj.getString("buy_temp_data"));
                        String purchaseId = jsonObj.getString("purchase_id");
                        int buyResult = _billingHelper.startBuyFlow(BillingMain.this, getBuyStoryProductNumber(), ACTION_CHARGE_REQUEST, purchaseId);
                        // 7: 購入済みアイテム, 6: エラー
                        if (buyResult == 7) {
                            IabPurchase purchase = _billingHelper.checkPurchasedItem(getBuyStoryProductNumber());
                            if(purchase != null){
                                ApiTraceLog.LogD(getApplicationContext(), "Purchase : " + purchase.getPurchaseData());
                                setPurchaseData(purchase.getPurchaseData());
                                setSignatureData(purchase.getSignatureData());
                                postFinishApi();
                            }else{
                                showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR);
                            }
                        } else if (buyResult == 6) {
                            showErrorDialog(MESSAGE_ERROR, MESSAGE_PURCHASE_FAIL);
                        }
                    }
                } catch (Exception e) {
                    showErrorDialog(MESSAGE_ERROR, response);
                }
            }
            @Override
            public void onPostFailed(String response) {
                showErrorDialog(MESSAGE_ERROR, response);
            }
        };
        
        ApiTraceLog.LogD(getApplicationContext(), "getUrlStart : "+define.url_comfirm_ggl_receipt_start);        
        // The task gets the app context, this activity, the start URL, the handler above and true;
        // the handler callbacks continue the flow.
        HttpPostTask task = new HttpPostTask(getApplicationContext(), BillingMain.this, define.url_comfirm_ggl_receipt_start, handler, true);
        // The start API receives only the user id.
        task.addPostParam("dlap_uid", dlap_uid);
        task.execute();
    }    
    
    private void postFinishApi(){
        HttpPostHandler handler = new HttpPostHandler() {
            @Override
            public void onPostSuccess(String response) {
                boolean result = true;
                ApiTraceLog.LogD(getApplicationContext(), "PostFinishResuponse : " + response);
                
                String returnJson = ApiConnectMgr.decodeGetString(response);
                ApiTraceLog.LogD(getApplicationContext(), "decodeGetString : " + returnJson);
                
                try {
                    //adxトラッキング
                    String _p = define.ADX_ITEM_PRICES_USD[memoryGenreId -1];	
							
                    Context context = getApplicationContext();
		    // Two AdX events share the same price string: a generic "Sale" event and one named by
		    // ad_m_item, each with an empty last argument.
		    AdXConnect.getAdXConnectEventInstance(context, "Sale", _p, "");
		    AdXConnect.getAdXConnectEventInstance(context, ad_m_item, _p,
				"");
							
                    ApiTraceLog.LogD(getApplicationContext(), "Action key:"+ad_m_item+" price:"+_p);
		    ApiTraceLog.LogD(getApplicationContext(), "writingPurchaseDataToVolDb：Ad-X OK");
                    
   	            FuncTrackRemarketing.tracking(getApplicationContext(),
				"hatsu-en_purchase");
				
                    JSONObject jsonObj = new JSONObject(new String(returnJson));
                    String value = jsonObj.optString("result");
                    if(value == null || value.equals("0") || value.equals("false")){        
                        result = false;
                    }
                    
                    if(!result){
                        showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:203");
                    } 
                    // give_status decides the outcome: above 0 means the item was granted, 0 or
                    // below shows ERROR:207, and a missing key throws into the catch.
                    int giveStatus = jsonObj.getInt("give_status");
                    ApiTraceLog.LogD(getApplicationContext(), "give_status : "+giveStatus);
                    if(giveStatus > 0){                    
                        ApiTraceLog.LogD(getApplicationContext(), "startConsumeFlow : "+giveStatus);         
                        // trackPurchase only starts an async inventory query, so billingBack(true)
                        // on the next lines runs first and does the navigation; the listener's own
                        // billingBack(true) then returns early.
                        trackPurchase();
                        ApiTraceLog.LogD(getApplicationContext(), "5rocks First Purchase");
                        billingBack(true);                                               
                    }else{
                        showErrorDialog(MESSAGE_ERROR, MESSAGE_UNEXPECTED_ERROR + " ERROR:207");                         
                    }                    
                } catch (Exception e) {
                    showErrorDialog(MESSAGE_ERROR, response);
                }
            }
            @Override
            public void onPostFailed(String response) {
                showErrorDialog(MESSAGE_ERROR, response);
            }
        };
        
        ApiTraceLog.LogD(getApplicationContext(), "getUrl : "+define.url_comfirm_ggl_receipt_finish);
        ApiTraceLog.LogD(getApplicationContext(), "purchase_data : "+getPurchaseData());
        ApiTraceLog.LogD(getApplicationContext(), "signature_data : "+getSignatureData());
        ApiTraceLog.LogD(getApplicationContext(), "buy_temp_data : "+getBuyTempData());
        
        // The finish API gets the user id, the Play receipt and signature, and buyTempData from
        // the start API, so postStartApi must have succeeded earlier in the same instance.
        HttpPostTask task = new HttpPostTask(getApplicationContext(), BillingMain.this, define.url_comfirm_ggl_receipt_finish, handler, true);
        task.addPostParam("dlap_uid", dlap_uid);
        task.addPostParam("purchase_data", getPurchaseData());
        task.addPostParam("signature_data", getSignatureData());
        task.addPostParam("buy_temp_data", getBuyTempData());   
        task.execute();
    }    

    /**
     * The dialog cannot be cancelled, so OK is its only exit, and that always leaves through
     * billingBack(false) to the previous screen.
     */
    public void showErrorDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BillingMain.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                billingBack(false);
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Built like the error dialog, but OK leaves forward through billingBack(true).
     */
    public void showSuccessDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BillingMain.this);
        alertDialogBuilder.setTitle(MESSAGE_PURCHASE_SUCCESS);
        alertDialogBuilder.setMessage(MESSAGE_BOUGHT_SUCCESS);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                billingBack(true);
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void switchMessage(Context context) {
        // find() matches any single character followed by "en" at the end of the package name:
        // "app.en" or "app.xen" gets English texts, anything else Japanese.
        String pattern = ".en$";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(context.getPackageName());
        boolean bool = m.find();
        if (bool) {
            MESSAGE_CONNECTION = "Processing...";
            MESSAGE_ERROR = "Error";
            MESSAGE_PURCHASE_FAIL = "Failed to complete purchase.";
            MESSAGE_UNEXPECTED_ERROR = "An unexpected error has occurred.";
            MESSAGE_PURCHASE_CANCEL = "Purchase has been cancelled.";
            MESSAGE_PURCHASE_SUCCESS = "Purchase complete";
            MESSAGE_BOUGHT_SUCCESS = "Purchased.";
            MESSAGE_CONFIRM = "Confirming";
            MESSAGE_RESUME_PROCESS = "Restarting previously interrupted action.";
        } else {
            MESSAGE_CONNECTION = "処理中・・・";
            MESSAGE_ERROR = "エラー";
            MESSAGE_PURCHASE_FAIL = "購入処理が失敗しました";
            MESSAGE_UNEXPECTED_ERROR = "予期せぬエラーが発生しました。";
            MESSAGE_PURCHASE_CANCEL = "購入処理がキャンセルされました";
            MESSAGE_PURCHASE_SUCCESS = "購入成功";
            MESSAGE_BOUGHT_SUCCESS = "購入しました。";
            MESSAGE_CONFIRM = "確認";
            MESSAGE_RESUME_PROCESS = "前回中断した処理を再開します。";
        }
    }

   /**
    * Requests inventory with details for just the purchased product; an IllegalStateException from
    * the helper sends the user back through billingBack().
    */
   private void trackPurchase() {
                     
        try {   	
	    final List<String> skuList = new ArrayList<String>(1);
	    skuList.add(getBuyStoryProductNumber());
	    // true asks the helper to fetch SKU details as well, which the listener needs for price
	    // and currency.
	    _billingHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
        } catch (IllegalStateException e) {
		billingBack();
        }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onQueryInventoryFinished：START");
		// The helper is null once onDestroy has run, so nothing else is done on a destroyed
		// screen.
		if (_billingHelper == null) return;
			// A failed query skips purchase tracking and returns to the intro screen.
			if (result.isFailure()) {
				billingBack();
			} else {

				// Price and currency come from Play's SKU details and go to
				// Func5Rocks.trackPurchase; if no details came back, tracking is skipped but
				// navigation still follows.
				SkuDetails skuDetails = inventory.getSkuDetails(getBuyStoryProductNumber());
				
				if (skuDetails != null) {
				
					price = skuDetails.getPrice();
					priceCurrencyCode = skuDetails.getPriceCurrencyCode();
					ApiTraceLog.LogD(getApplicationContext(),"金額：" + price);
					
					Func5Rocks.trackPurchase(getBuyStoryProductNumber(),price,priceCurrencyCode);
					
				}	
			// Goes forward as after a granted purchase; it returns at once when postFinishApi's
			// handler has already left the screen.
			billingBack(true);
			ApiTraceLog.LogD(getApplicationContext(), VIEW_NAME + "onQueryInventoryFinished：END");
		}
	}
	};
    
    /**
     * シーズンIDを設定.
     * @param seasonId シーズンID
     */
    protected void setNowSeasonId(int seasonId){
        memorySeasonId = seasonId;
    }
    
    /**
     * シーズンIDを返却.
     * @return シーズンID
     */
    protected int getNowSeasonId(){
        return memorySeasonId;
    }
    
    /**
     * ジャンルIDを設定.
     * @param genreId ジャンルID
     */
    protected void setNowGenreId(int genreId){
        memoryGenreId = genreId;
    }
    
    /**
     * ジャンルIDを返却.
     * @return ジャンルID
     */
    protected int getNowGenreId(){
        return memoryGenreId;
    }

    protected void setNowGStoryTypeId(int gStoryTypeId) {
        memoryGStoryTypeId = gStoryTypeId;
        
    }
    
    protected int getNowGStoryTypeId(){
        return memoryGStoryTypeId;
    }
    protected void setBuyButtonImageName(String imageName) {
        memoryButtonImageName = imageName;
        
    }
    
    /**
     * 購入ボタンの画像名を返却
     * @return 購入ボタンの画像名
     */
    protected String getBuyButtonImageName(){
        return memoryButtonImageName;
    }

    /**
     * Sent back under "put_extra_buy_flag" on the story-intro routes of both billingBack methods.
     */
    public boolean isBuyFlag() {
        return memoryBuyFlag;
    }

    public void setBuyFlag(boolean memoryBuyFlag) {
        this.memoryBuyFlag = memoryBuyFlag;
    }

    /**
     * 購入する商品番号を設定
     * @param _productNumber 商品番号
     */
    protected void setBuyStoryProductNumber(String _productNumber){
        // The product number is the Play SKU used by startBuyFlow, checkPurchasedItem and the
        // inventory query.
        memoryProductNumber = _productNumber;
    }
    
    /**
     * 購入する商品番号を返却
     * @return 商品番号
     */
    protected String getBuyStoryProductNumber(){
        return memoryProductNumber;
    }
    
    /**
     * 購入するアイテムIDを設定
     * @param _itemId アイテムID
     */
    protected void setBuyStoryItemId(String _itemId){
        memoryItemId = _itemId;
    }
    
    /**
     * 購入するアイテムIDを返却
     * @return アイテムID
     */
    protected String getBuyStoryItemId(){
        return memoryItemId;
    }
    
    protected void setFreeDisplayFlag(int freeDisplayFlag) {
        memoryFreeDisplayFlag = freeDisplayFlag;
        
    }
    
    /**
     * 無料表示FLAGを返却
     * @return 無料表示FLAG
     */
    protected int getFreeDisplayFlag(){
        return memoryFreeDisplayFlag;
    }
    
    /**
     * 前画面のIndex番号.
     * @param intentFrom 設定IndexID
     */
    protected void setIntentFrom(int intentFrom){
        memoryIntentFrom = intentFrom;
    }
    
    /**
     * 広告表示用セットアイテムFLAG.
     * @param setDisplayFlag 設定FLAG
     */
    protected void setSetItemDisplayFlag(int setDisplayFlag){
        memorySetItemDisplayFlag = setDisplayFlag;
    }
    
    /**
     * 広告表示用セットアイテムFLAG.
     * @return 設定FLAG
     */
    protected int getSetItemDisplayFlag(){
        return memorySetItemDisplayFlag;
    }
    
    /**
     * セールFLAG.
     * @param nowSaleFlag 設定FLAG
     */
    protected void setNowSaleFlag(int nowSaleFlag){
        memorySaleFlag= nowSaleFlag;
    }
    
    /**
     * セールFLAG.
     * @return 設定FLAG
     */
    protected int getNowSaleFlag(){
        return memorySaleFlag;
    }
    /**
     * 前画面のIndex番号.
     * @return 設定IndexID
     */
    protected int getIntentFrom(){
        return memoryIntentFrom;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    /**
     * レシート情報（データ）.
     * @return 
     */
    protected String getPurchaseData() {
        // Filled either from onActivityResult or from an already owned purchase, then posted as
        // "purchase_data" by postFinishApi.
        return purchaseData;
    }
    
    /**
     * レシート情報（データ）.
     * @param _purchaseData 
     */
    protected void setPurchaseData(String _purchaseData) {
        this.purchaseData = _purchaseData;
    }
    
    /**
     * レシート情報（サイン）.
     * @return 
     */
    protected String getSignatureData() {
        return signatureData;
    }
    
    /**
     * レシート情報（サイン）.
     * @param _signatureData 
     */
    protected void setSignatureData(String _signatureData) {
        this.signatureData = _signatureData;
    }
    
    protected String getBuyTempData() {
        return buyTempData;
    }
    
    protected void setBuyTempData(String _buyTempData) {
        // Set from the start API's "buy_temp_data" and posted unchanged by the finish API.
        this.buyTempData = _buyTempData;
    }
}
