/*
 * Keeps the stack trace of the latest reported exception in a text file on external storage and
 * uploads its lines to an error-report endpoint. The file is deleted once the server answers 1.
 * setup resolves the file path and uploads anything left from earlier runs, while
 * writeLog(Context, Exception) logs the exception, rewrites the file and starts another upload.
 * Uploads run on worker threads serialized by UPLOAD_LOCK. writeCount lets an upload tell whether
 * the file was rewritten while it ran, so a newer trace is not deleted unsent.
 */
package com.renralia.function;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.renralia.api.ApiConnectMgr;
import com.renralia.api.ApiCreateWiget;
import com.renralia.api.ApiPreferences;
import com.renralia.api.ApiTraceLog;
import com.renralia.api.util.ApiUtility;
import com.renralia.g.define.define;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	端末に溜まったスタックトレースを送信する処理
 */
public class FuncSendError {
	
	/**
	 * 機能名
	 */
	private static final String NAME = "SEND_ERROR";
	
	/**
	 * レスポンスキー
	 */
	private static final String KEY_RESULT = "result";
	
	/**
	 * スタックトレースキー埋め込み文字列
	 */
	private static final String KEY_STACK_TRACE = "%02d";
	
	/**
	 * 機能使用設定
	 */
	private static boolean provide = false;
	
	// エラーファイル
	private static File stackTraceLog = null;
	/**
	 * 接続リトライカウント
	 */
	protected static int connectRetryCount = 0;
	
	// 送信処理の排他用
	private static final Object UPLOAD_LOCK = new Object();
	
	// エラーファイルの書き込み回数
	private static int writeCount = 0;
	
	/**
	 * 端末に溜まった不具合情報を送信する
	 * @param context
	 */
	static public void setup(Context context) {
		// initialize must run before any write: until it sets stackTraceLog, writeLog(Exception)
		// and postError do nothing.
		initialize(context);
		postError(context);
	}
	
	/**
	 * 端末に溜まった不具合情報を書き込む
	 * @param context
	 * @param Exception e
	 */
	static public void writeLog(Context context, Exception e) {
		ApiTraceLog.LogE("StackTrace = " + e.getMessage());
		StackTraceElement[] stacks = e.getStackTrace();
		for (StackTraceElement trace : stacks) {
			ApiTraceLog.LogE("StackTrace = " + trace.toString());
		}
		e.printStackTrace();
		// Relies on provide as last cached by isProvide; it is not reloaded on this path.
		writeLog(e);
		postError(context);
		
	}
	
	/**
	 * ファイル作成
	 * @param context
	 */
	static private void initialize(Context context) {
		if(isProvide(context)){
			// The path is resolved once: the external storage root, a separator, the package name
			// and "_ErrorReport.txt".
			if (stackTraceLog == null) {
				StringBuffer sb = new StringBuffer();
				sb.append(Environment.getExternalStorageDirectory().getPath());
				sb.append(File.separator);
				sb.append(context.getPackageName());
				sb.append("_ErrorReport.txt");
				stackTraceLog = new File(sb.toString());
				
			}
		}
	}
	
	/**
	 * 不具合情報を書き込む
	 * @param Exception e
	 */
	static synchronized private void writeLog(Exception e) {
		// Needs both a cached setting of true and a resolved file; otherwise the trace is dropped.
		if((!provide) || (stackTraceLog == null)){
			return;
		}
		PrintWriter pw;
		try {
			// FileOutputStream without append truncates the file, so it holds only the most recent
			// exception.
			pw = new PrintWriter(new FileOutputStream(stackTraceLog));
		} catch (FileNotFoundException e1) {
			return;
		}
		StringBuilder st=new StringBuilder();
		st.append(e.getClass().getName());
		// The first line is the exception class name, followed by one trimmed frame per line; the
		// message is not written to the file.
		pw.println(st);
		st.delete(0, st.length());
		for (StackTraceElement trace : e.getStackTrace()) {
			st.append(trace.toString().trim());
			pw.println(st);
			st.delete(0, st.length());
		}
		pw.close();
		// Incremented under the class lock so postError can detect a rewrite during an upload.
		writeCount++;
	}
	
	/**
	 * ファイルのデータをサーバーに送信する
	 */
	static private void postError(final Context context) {
		// The existence check means nothing is sent when no trace file is present.
		if(((isProvide(context))) && (stackTraceLog !=null) && stackTraceLog.exists()){
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (UPLOAD_LOCK) {
						int written;
						synchronized (FuncSendError.class) {
							// Snapshot taken before the upload reads the file.
							written = writeCount;
						}
						// 送信成功した場合
						if(postBugReport(context) == 1){
							synchronized (FuncSendError.class) {
								// A write between the snapshot and the answer changes writeCount,
								// so the file is kept. The upload that writeLog started for the
								// new trace is waiting on UPLOAD_LOCK and sends it.
								if (written == writeCount) {
									finish();
								}
							}
						}
					}
				}
		    }).start();
		}
	}
	
	/**
	 * ファイルの中身を送信
	 * @return 
	 */
	static private int postBugReport(Context context){
		int resultCode = -1;
		byte[] data = null;
		JSONObject json_errordata = new JSONObject();
		JSONObject json = new JSONObject();
		List<String> errorData = null;
		
		// null when the file cannot be opened or read; the method then returns -1 before any
		// request.
		errorData = getListFileBody();
		if (errorData == null){
			return resultCode;
		}
		
		try{
			int errorSize = errorData.size();
			for(int count = 0; count < errorSize; count++){
				// Lines are keyed by index with %02d: three lines give the keys "00", "01" and
				// "02", and from index 100 on a key has three digits.
				json_errordata.put(String.format(KEY_STACK_TRACE, count), errorData.get(count));
			}
			json.put("stack_traces", json_errordata);
			json.put("dlap_uid", ApiPreferences.loadAplUid(context));
			json.put("os_ver", Build.VERSION.SDK_INT);
			json.put("apl_ver", ApiUtility.getApplicationVersion(context));
		}catch(JSONException e){
			return resultCode;
		}
		
		// 送信 + 送信失敗した場合の処理
		while(connectRetryCount < 4){
			try{
				data = ApiConnectMgr.httpPostData((define.URL_DOMAIN+"/cgi-bin/appli/appli_errorreport_handler.cgi"), true, 3008, json);
				if(data == null){
					// 規定回数送信する
					connectRetryCount++;
					continue;
				}
				connectRetryCount = 0;
			}catch(Exception e){
				if(connectRetryCount >= 4){
	        		connectRetryCount = 0;
	        		return resultCode;
				}
	        	connectRetryCount++;
	        	continue;
			}
			break;
		}
		// Leaves the shared counter at zero for the next upload.
		connectRetryCount = 0;
		
		if(data != null){
			try{
				JSONObject result = ApiCreateWiget.returnEncodingCode(data);
				// optInt yields 0 when "result" is absent; only a 1 leads postError to delete the
				// file.
				resultCode = result.optInt(KEY_RESULT);
			}catch(Exception e){}
		}
		return resultCode;
	}
	
	/**
	 * リストにファイルの中身を取得
	 * @return
	 */
	static synchronized private List<String> getListFileBody(){
		// Runs inside UPLOAD_LOCK and also locks the class, so a concurrent writeLog cannot
		// truncate the file while it is being read.
		List<String> data = new ArrayList<String>();
		BufferedReader br = null;
		String temp_str;
		
		try{
			br = new BufferedReader(new FileReader(stackTraceLog));
			while((temp_str = br.readLine())!=null){
				data.add(temp_str);
			}
		}catch(FileNotFoundException e){
			data = null;
		}catch(IOException e){
			data = null;
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {}
			}
		}
		return data;
	}
	
	/**
	 * ファイルの消し込み
	 */
	static private void finish(){
		if(stackTraceLog != null){
			// After deletion, postError's existence check skips uploads until a new trace is
			// written.
			if(stackTraceLog.exists()){
				stackTraceLog.delete();
			}
		}
	}
	/**
	 * 機能動作場所
	 * @param Context
	 * @return 機能提供判断
	 */
	static public boolean isProvide(Context context){
		// Refreshes the cached provide that writeLog(Exception) checks.
		provide = FuncPreferences.loadFunctionProvide(context, NAME);
		return provide;
	}
	
	/**
	 * 機能設定
	 */
	static public void setProvide(Context context, boolean provide){
		FuncPreferences.saveFunctionProvide(context, NAME, provide);
	}
}
