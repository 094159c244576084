/*
 * Base for screens that show web content in a WebView and can save a still image to the SD card.
 * Subclasses supply the layout, the WebViewClient and the setup. createWebView builds the view,
 * attaches the client, lets settingWebView adjust it, then loads the first URL. callDialog shows
 * retry, error or save prompts, and their listeners either reload a URL, finish with an error, or
 * start AsyncDlSaveStill. That task fetches, decodes and saves the image on a background thread
 * and publishes dialog kinds to the UI thread. It works with the listeners through
 * connectRetryCount, sdCardStateFlag and the inherited dialogWaitFlag and appliEndFlag.
 */
package com.renralia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiCreateDialog;
import com.renralia.api.ApiDialogClickListener;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiSdCardMgr;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.IOException;

/**
 * 	WebViewたくさん使う抽象クラス
 */
public abstract class VLViewWebActivity extends AppKoiGame {

	//-- メンバ変数
	/** ダイアログ種別 接続リトライ */
	protected static final int DIALOG_CONNECT_RETRY = 1;
	/** ダイアログ種別 接続エラー */
	protected static final int DIALOG_CONNECT_ERROR = 2;
	/** ダイアログ種別 アプリエラー */
	protected static final int DIALOG_APPLI_ERROR = 3;
	/** ダイアログ種別 データエラー */
	protected static final int DIALOG_DATA_ERROR = 4;
	/** ダイアログ種別 静止画保存 */	
	protected static final int DIALOG_STILL_SAVE = 5;
	/** ダイアログ種別 静止画未保存 */
	protected static final int DIALOG_STILL_NOTSAVE = 6;
	
	// -- ボタン定数 --
	/** 他画面遷移 */
	protected static final int GO_TO_ANOTHER = 0;
	/** top遷移 */
	protected static final int GO_TO_TOP = 1;
	/** 設定遷移 */
	protected static final int GO_TO_SETTING = 12;
	/** メール遷移 */
	protected static final int GO_TO_MAIL = 13;
	/** ヘルプ */
	protected static final int GO_TO_HELP = 14;
	
	/** BackUpURL **/
	protected String urlBackUp = "";

	protected WebView webView = null;
	/**
	 * This counter is incremented by each positive web retry in webRetryPositiveAction.
	 */
	protected int webReadRetryCount = 0;
	
	/** ギャラリーからロードする画像コンテンツURL正規表現 */
	protected final String URL_DOWNLOAD_IMAGES = "(http://.*\\.ggl\\..*\\.com/v3/common/img/download/ggl/.*)";
	
	protected boolean webDisplayFlag = true;
	/**
	 * webRetryPositiveAction clears this flag before each retry load.
	 */
	protected boolean webLoadFailedFlag = true;
	
	/* 直接呼び出し用 */ 
	protected Activity mainActivity = null;
	
	/**接続リトライ回数*/
	protected int connectRetryCount = 0;
	
	//SDカード状態の判定用フラグ
	private boolean sdCardStateFlag = true;
	
	// -- コンストラクタ --
	public VLViewWebActivity(){
		
	}
	
	//-- 以降 activity処理 --
	@Override
	protected String getBgmName() {
		return "bgm01";
	}
	
	@Override
	protected abstract int getLayoutId();
	
	@Override
	protected abstract void initActivity();
	

	
	@Override
	protected abstract String getViewName();
	
	@Override
	protected void finishActivity() {
		//WebView後片付け.
		if( webView != null ){

    			// The view is unregistered from the context menu before its resources are
    			// released. The field is then nulled, so a later call skips this block.
    			unregisterForContextMenu( webView );
    			//ビューのリソースを解放.
    			ApiUtility.cleanupView( webView );
    		webView = null;
        }

	}
	
	/**
	 * Reads the view_id parameter from the URL. A value that does not parse as an int yields 0, so
	 * "12" gives 12 and a missing or non-numeric value gives 0.
	 */
	protected int getNextViewId( String nextUrl ) {
		String viewData = ApiUtility.getParameterValue( nextUrl, "view_id" );
		int viewid = 0;
		
		try {
			viewid = Integer.parseInt( viewData );
		} catch( NumberFormatException e ) {
		}
		return viewid;
	}
	
	/**
	 * The current screen finishes right after starting the next one, so it does not remain
	 * underneath it.
	 */
	protected void moveNextActivity( int view_id ) {
		Intent intentMainMenu = createIntent( view_id );
		startActivity( intentMainMenu );
		finish();
	}
	
	protected Intent createIntent( int view_id ) {
		ViewEnum viewEnm;
		// Only GO_TO_SETTING, GO_TO_HELP and GO_TO_TOP pick their own screens. GO_TO_ANOTHER,
		// GO_TO_MAIL (13) and any other value all fall through to TOP.
		switch ( view_id ) {
		case GO_TO_SETTING:
			viewEnm = ViewEnum.SETTING;
			break;
		case GO_TO_HELP:
			viewEnm = ViewEnum.HELP;
			break;
		case GO_TO_TOP:
			viewEnm = ViewEnum.TOP;
			break;
		default:
			viewEnm = ViewEnum.TOP;
			break;
		}
		
		return viewEnm.getIntent( getApplicationContext() );
	}
	
	protected abstract void initSetting();
	
	@Override
	public void touchAction( View view, MotionEvent motionEvent ) {
		
	}
	
	@Override
	public void clickAction( View view ) {
		
	}
	
	protected abstract void initScreenDrawable();
	
	protected void setActivity( Activity activity ) {
		mainActivity = activity;
	}
	
	protected Activity getActivity() {
		return mainActivity;
	}

	/**
	 * WebView作成
	 * 
	 * @param webId WebView ID
	 * @param defaultUrl デフォルトURL
	 */
	protected void createWebView( int webId, String defaultUrl ) {
		
		webView = createDefaultSettingWebView( webId );
		// The client is attached and settingWebView runs before loadUrl, so the first load already
		// goes through both.
		webView.setWebViewClient( createWebViewClient() );
		this.settingWebView();
		webView.loadUrl( defaultUrl );

	}
	
	protected void settingWebView() {}
	
	/**
	 *　WebViewクライアント作成
	 */
	protected abstract WebViewClient createWebViewClient();
	
	/**
	 * WebView有効化
	 */	
	protected abstract void activateWebview();

	/**
	 * Started by StillDialogOnClickListener with the image URL as its only parameter, params[0].
	 */
	private class AsyncDlSaveStill extends AsyncTask<String, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "onPreExecute：" + "START" );
			setIndicator();
			// The flag and retry count are shared by every download, so each run resets them before starting.
			sdCardStateFlag = true;
			connectRetryCount = 0;
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "onPreExecute：" + "END" );
		}
		
		@Override
		protected Void doInBackground( String... params ) {
			
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "doInBackground：" + "START" );
			
			getStill( params[ 0 ] );
			
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "doInBackground：" + "END" );
			return null;
		}
		
		@Override
		protected void onProgressUpdate( Integer... progress ) {
			
			// onProgressUpdate runs on the UI thread, so it shows the dialog for the published
			// kind there. It stops once the app is ending.
			if( appliEndFlag == false ) {
				callDialog( progress[ 0 ] );
			}
			
		}
		
		@Override
		protected void onPostExecute( Void result ) {
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "onPostExecute：" + "START" );
			
			// The completion dialog appears only if the app is not ending and saving to the SD
			// card did not fail. The indicator is removed in every case.
			if( appliEndFlag == false && sdCardStateFlag ) {
				ApiCreateDialog.showOneButtonDialog(
						getActivity()
						, define.IMG_SAVE_COMPLEATE
						, define.COMMON_OK
						, new StillSaveOkDialogOnClickListener() );
			}
			removeIndicator();
			ApiTraceLog.LogD( getApplicationContext(), getViewName() + " ："
					+ "onPostExecute：" + "END" );
		}
		
		private void getStill( String urlPath ) {
			
			ApiTraceLog.LogD( getApplicationContext(), "getStill：" + "START" );
			
			// Each pass makes one download attempt. A successful save breaks out of the loop. Any
			// failure publishes a dialog kind and then calls waitDialog, whose false result leaves
			// without the END log. An SD card failure breaks out after its dialog.
			while ( true ) {
				byte[] bytes = null;
				Bitmap bitmap = null;
				
				try {
					bytes = ApiGetBinaryFromServer.getBinaryFromFullPath( urlPath );
						
					if( bytes != null ) {
						
						ApiTraceLog.LogD( getApplicationContext(), "getStill：" + "GET DATA" );
						
						bitmap = ApiBitmapByte.getBitmapFromByte( bytes );
	
						if( bitmap != null ) {
							// The name runs from just after the last slash up to the last dot, and
							// the extension keeps the dot. For example, ".../download/pic01.jpg"
							// gives "pic01" and ".jpg".
							String fName = urlPath.substring( urlPath.lastIndexOf( "/" ) + 1, urlPath.lastIndexOf( "." ) );
							String ext = urlPath.substring( urlPath.lastIndexOf( "." ), urlPath.length() );
							
							//SDカードへ保存(画像)
							ApiSdCardMgr.saveSdCard( getApplicationContext(), bitmap, fName, ext );
							
							ApiTraceLog.LogD( getApplicationContext(), "getStill：" + "RESOLVE DATA" );

							break;
						} else {
							ApiTraceLog.LogD( getApplicationContext(), "getStill：" + "NOT RESOLVE DATA" );
							publishProgress( new Integer[] { DIALOG_APPLI_ERROR } );
						}
					} else {
						
						// The count is reset in onPreExecute, and appliRetryAction adds one on
						// each Yes. Counts 0 to 3 get the retry prompt, and the fifth failed fetch
						// shows the connection error instead.
						if( connectRetryCount == 4 ) {
							publishProgress( new Integer[] { DIALOG_CONNECT_ERROR } );
						} else {
							publishProgress( new Integer[] { DIALOG_CONNECT_RETRY } );
						}
					}
					
				} catch( IllegalStateException e ) {
					// An IllegalStateException is treated as the SD card being unusable. Clearing
					// the flag suppresses the completion dialog and ends the loop after the dialog
					// is shown.
					sdCardStateFlag = false;
					publishProgress( new Integer[] { DIALOG_STILL_NOTSAVE } );
				} catch( IOException e ) {
					publishProgress( new Integer[] { DIALOG_DATA_ERROR } );
				}
						
				if( waitDialog() == false ) {
					return;
				}
				
				if( !sdCardStateFlag ) {
					break;
				}
			}
			ApiTraceLog.LogD( getApplicationContext(), "getStill：" + "END" );
		}

		/**
		 * These dialogs are parented to getActivity(), so a subclass must call setActivity before
		 * a download runs. The outer callDialog uses this activity instead.
		 */
		protected void callDialog( Integer dialogKBN ) {
			
			switch ( dialogKBN ) {
							
			case DIALOG_CONNECT_RETRY:
				ApiCreateDialog.showTwoButtonDialog(
						getActivity()
						, define.CONNECT_RETRY
						, define.COMMON_YES
						, define.COMMON_NO
						, new AppliRetryDialogOnClickListener() );
				break;
				
			case DIALOG_CONNECT_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity()
						, define.CONNECT_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener() );
				break;
				
			case DIALOG_APPLI_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity()
						, define.APPLI_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener() );
				break;
				
			case DIALOG_DATA_ERROR:
				ApiCreateDialog.showOneButtonDialog(
						getActivity()
						, define.DATA_ERROR
						, define.COMMON_OK
						, new AppliErrorDialogOnClickListener() );
				break;
				
			case DIALOG_STILL_NOTSAVE:
				ApiCreateDialog.showOneButtonDialog(
						getActivity()
						, define.SD_CARD_STATE_ERROR
						, define.COMMON_OK
						, new SdCardStateErrorDialogOnClickListener() );
				break;
				
			// DIALOG_STILL_SAVE and any unknown kind show nothing from the download task.
			default:
				break;
			}
		}

	}
	
	/**
	 * ダイアログ表示<br>
	 * 種別から表示内容を判別し、表示するダイアログを変更する。<br>
	 */
	protected void callDialog( Integer dialogKBN, String retryUrl ) {
		
		// retryUrl has two roles: it is the page to reload for a connection retry and the image
		// URL for DIALOG_STILL_SAVE.
		switch ( dialogKBN ) {
		
		case DIALOG_CONNECT_RETRY:
			ApiCreateDialog.showTwoButtonDialog(
					this
					, define.CONNECT_RETRY
					, define.COMMON_YES
					, define.COMMON_NO
					, new WebRetryDialogOnClickListener( retryUrl ) );
			break;
			
		case DIALOG_CONNECT_ERROR:
			ApiCreateDialog.showOneButtonDialog(
					this
					, define.CONNECT_ERROR
					, define.COMMON_OK
					, new WebErrorDialogOnClickListener() );
			break;
			
		case DIALOG_STILL_SAVE:	
			ApiCreateDialog.showTwoButtonDialog(
					this
					, define.IMG_SAVE_TITLE
					, define.COMMON_YES
					, define.COMMON_NO
					, new StillDialogOnClickListener( retryUrl ) );
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * webviewエラー時に実施する処理.
	 */
	protected void webEndAction() {
		removeIndicator();
		finishByError();
	}
	
	@Override
	protected void appliEndAction( DialogInterface dialog,  int which ) { 
		// appliEndFlag is set first, so the download task's later callbacks stop showing dialogs.
		appliEndFlag = true;
		finishByError();
		dialog.dismiss();
	}

	@Override
	public void appliRetryAction( DialogInterface dialog, int whichButton ) {
		
		// BUTTON1 is the positive button. Yes counts the retry and clears dialogWaitFlag, while No
		// marks the app as ending and finishes with an error.
		if( android.content.DialogInterface.BUTTON1 == whichButton ){
			//はい
			connectRetryCount++;
			dialogWaitFlag = false;

		} else if( android.content.DialogInterface.BUTTON2 == whichButton ){
			appliEndFlag = true;
			finishByError();
		}
		dialog.dismiss();
	}

	
	protected void webRetryPositiveAction( String retryUrl ) {
		webReadRetryCount++;
		//リトライする際は失敗フラグも戻す
		webLoadFailedFlag = false;
		webView.loadUrl( retryUrl );
	}
	
	protected void webRetryNegativeAction() {
		removeIndicator();
		finishByError();
	}
	
	//-- 以降　Dialog用リスナー等 --	
	
	protected class WebErrorDialogOnClickListener extends ApiDialogClickListener {		
		
		public WebErrorDialogOnClickListener() {}
		
		@Override
		protected void clickPositive( DialogInterface dialog, int which ) {
			webEndAction();
		}
		
		@Override
		protected void clickNegative( DialogInterface dialog, int which ) {	}
	}		
	
	
	protected class WebRetryDialogOnClickListener extends ApiDialogClickListener {
		private String retryUrl;
		
		public WebRetryDialogOnClickListener( String retryUrl ){
			this.retryUrl = retryUrl;
		}
		
		@Override
		protected void clickPositive( DialogInterface dialog, int which ) {
			webRetryPositiveAction( retryUrl );
		}

		@Override
		protected void clickNegative( DialogInterface dialog, int which ) {
			webRetryNegativeAction();
		}
	}

	private class StillDialogOnClickListener extends ApiDialogClickListener {
		
		String stillUrl = null;
		
		public StillDialogOnClickListener( String url ) {
			stillUrl = url;
		}
		
		@Override
		protected void clickPositive( DialogInterface dialog, int which ) {
			
			// A new task is created on every Yes, because an AsyncTask instance can be executed
			// only once.
			new AsyncDlSaveStill().execute( stillUrl );
		}

		@Override
		protected void clickNegative( DialogInterface dialog, int which ) { }
	}
	
	/**
	 * 画像を保存ダイアログのOKボタンリスナー
	 */
	private class StillSaveOkDialogOnClickListener extends ApiDialogClickListener {

		/**
		 * ＯＫボタンクリック
		 */
		@Override
		protected void clickPositive( DialogInterface dialog, int which ) { }
		
		/**
		 * 否定ボタンクリック（処理なし）
		 */
		@Override
		protected void clickNegative( DialogInterface dialog, int which ) { }
	}
	
	/**
	 * ＳＤカード状態エラーダイアログリスナー
	 */
	private class SdCardStateErrorDialogOnClickListener extends ApiDialogClickListener {
		
		/**
		 * ＯＫボタンクリック
		 */
		@Override
		protected void clickPositive( DialogInterface dialog, int which ) {
			// Clearing dialogWaitFlag releases the download loop. With sdCardStateFlag false, the
			// loop then breaks.
			dialogWaitFlag = false;
		}
		
		/**
		 * 否定ボタンクリック（処理なし）
		 */
		@Override
		protected void clickNegative( DialogInterface dialog, int which ) { }
	}
}
