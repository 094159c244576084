/*
 * Sends a URL-encoded form POST on a background thread and reports the outcome to a caller's
 * Handler as one Message whose Bundle holds a success flag and either the response body or an
 * error text. The caller builds the task, adds fields with addPostParam, then executes it.
 * onPreExecute optionally shows a spinner and builds the response handler, doInBackground sends
 * the request, and onPostExecute closes the spinner and posts the message. The threads pass
 * results only through the http_ret_msg and http_err_msg fields. User-facing texts are chosen
 * once, in the constructor, from the package name.
 */
package com.renralia.api.billing.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renralia.api.ApiTraceLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Async task to post data to server.
 * You can get target server address in SERVER_URL .
 */
public class HttpPostTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Base address for callers to build URLs from; the task itself posts only to the URL given to
	 * its constructor.
	 */
	public static final String SERVER_URL = "https://test-server.example/";

	/**
	 * Charset for the form body built in doInBackground; response_encoding decodes the body of a
	 * 200 reply.
	 */
	private String request_encoding = "UTF-8";	// data encoding strings
	private String response_encoding = "UTF-8";
	private Activity parent_activity = null;		// reference
	private String post_url = null;		// post url
	/**
	 * Receives one message per run, sent from onPostExecute on the UI thread.
	 */
	private Handler ui_handler = null;	// main thread handler (used to transfer the result from this thread to ui related one)
	private List<NameValuePair> post_params = null;		// name-value pairs of post data
	private ResponseHandler<Void> response_handler = null;		// handle communicative result by this class
	/**
	 * Set on any failure path; onPostExecute tests this field first to decide success.
	 */
	private String http_err_msg = null;		// error message
	/**
	 * Filled only by a 200 reply; otherwise stays null.
	 */
	private String http_ret_msg = null;		// body of the response
	/**
	 * Created only when dialogFlag is true, and dismissed under the same flag.
	 */
	private ProgressDialog dialog =null;
	private boolean dialogFlag =false;

	private Context context = null;
	/**
	 * Empty until switchMessage runs in the constructor, which picks English or Japanese texts.
	 */
	private String MESSAGE_LOADING = "";
	private String MESSAGE_UNEXPECTED_ERROR = "";
	private String MESSAGE_RESPONSE_ERROR = "";
	private String MESSAGE_CONNECTION_ERROR = "";

	/**
	 *
	 * @param _parent parent activity for dialog
	 * @param _url post url
	 * @param _ui_handler Handler to communicate from this thread to ui related one. It is the most important things !
	 */
	public HttpPostTask(Context context,Activity _parent, String _url, HttpPostHandler _ui_handler,boolean _dialogflag) {
		// _parent must be non-null, since its application context chooses the message language;
		// the separate context argument is used only for logging.
		ApiTraceLog.LogD( context,"HttpPostTask : START");
		parent_activity = _parent;
		post_url = _url;
		ui_handler = _ui_handler;
		dialogFlag = _dialogflag;
		this.context = context;
		this.switchMessage(parent_activity.getApplicationContext());
		post_params = new ArrayList<NameValuePair>();
		ApiTraceLog.LogD( context,"HttpPostTask : END");
	}

	/**
	 * Add given name-value pair to http post parameters.
	 * @param _name use as post param name
	 * @param _value use as post param value
	 */
	public void addPostParam(String _name, String _value){
		ApiTraceLog.LogD( context,"addPostParam : START");
		ApiTraceLog.LogD( context,"post_name : "+_name);
		ApiTraceLog.LogD( context,"post_value : "+_value);
		// Pairs keep their insertion order and duplicates become repeated form fields; add them
		// all before execute, because doInBackground reads this list.
		post_params.add(new BasicNameValuePair(_name, _value));
		ApiTraceLog.LogD( context,"addPostParam : END");
	}


	@Override
	protected void onPreExecute() {
		ApiTraceLog.LogD( context,"onPreExecute : START");
		if(dialogFlag){
			dialog = new ProgressDialog(parent_activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(MESSAGE_LOADING);
			dialog.show();
		}
		// Built on the UI thread but run on the background thread by execute in doInBackground; it
		// returns nothing and records its result in fields. For example, a 500 or 204 reply sets
		// MESSAGE_RESPONSE_ERROR, and a 404 reply sets the unexpected-error text with code 104.
		response_handler = new ResponseHandler<Void>(){
			public Void handleResponse(HttpResponse response) throws IOException {
				ApiTraceLog.LogD( context,"handleResponse : START");
				switch (response.getStatusLine().getStatusCode()) {
				case 200:
					// An IOException while reading the body leaves the handler and is caught in
					// doInBackground as a connection error.
					http_ret_msg = EntityUtils.toString(response.getEntity(), response_encoding);
					break;
				case 404:
					http_err_msg = MESSAGE_UNEXPECTED_ERROR + " ERROR:" + "104";
					break;
				default:
					http_err_msg = MESSAGE_RESPONSE_ERROR;
					break;
				}
				ApiTraceLog.LogD( context,"handleResponse : END");
				return null;
			}};
		ApiTraceLog.LogD( context,"onPreExecute : END");
	}
	@Override
	protected Void doInBackground(Void... unused) {
		ApiTraceLog.LogD( context,"doInBackground : START");
		URI url;
		try {
			// A malformed URL stops the task with code 101 before any network work.
			url = new URI(post_url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			http_err_msg = MESSAGE_UNEXPECTED_ERROR + " ERROR:" + "101";
			return null;
		}

		HttpPost request = new HttpPost(url);

		try {
			// An unknown request_encoding stops the task with code 102.
			request.setEntity(new UrlEncodedFormEntity(post_params, request_encoding));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			http_err_msg = MESSAGE_UNEXPECTED_ERROR + " ERROR:" + "102";
			return null;
		}

		DefaultHttpClient http_client = new DefaultHttpClient();
		try {
			// ClientProtocolException is a subclass of IOException, so its catch must come first
			// to keep code 103 apart from the connection message.
			http_client.execute(request, response_handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			http_err_msg = MESSAGE_UNEXPECTED_ERROR + " ERROR:" + "103";
		} catch (IOException e) {
			e.printStackTrace();
			http_err_msg = MESSAGE_CONNECTION_ERROR;
		}
		// Reached after success and after either caught exception, releasing the client's
		// connections; the early returns above never create a client.
		http_client.getConnectionManager().shutdown();
		ApiTraceLog.LogD( context,"doInBackground : END");
		return null;
	}
	@Override
	protected void onPostExecute(Void unused) {
		ApiTraceLog.LogD( context,"onPostExecute : START");
		if(dialogFlag){
			dialog.dismiss();
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		// The receiver reads "http_post_success" and "http_response"; on failure the response
		// string is the localized error text.
		if(http_err_msg != null){
			bundle.putBoolean("http_post_success", false);
			bundle.putString("http_response", http_err_msg);
		} else {
			bundle.putBoolean("http_post_success", true);
			bundle.putString("http_response", http_ret_msg);
		}
		message.setData(bundle);
		ui_handler.sendMessage(message);
		ApiTraceLog.LogD( context,"onPostExecute : END");
	}

	private void switchMessage(Context context){
		// Matches any character followed by "en" at the end, so a package name ending in ".en"
		// gets English and, for example, one ending in ".jp" gets Japanese.
		Pattern p = Pattern.compile(".en$");
		Matcher m = p.matcher(context.getPackageName());
		if(m.find()){
			// English
			this.MESSAGE_LOADING = "Loading...";
			this.MESSAGE_UNEXPECTED_ERROR = "An unexpected error has occurred.";
			this.MESSAGE_RESPONSE_ERROR = "A connection error has occurred. Please try again shortly.";
			this.MESSAGE_CONNECTION_ERROR = "A connection error has occurred. Please check your connection and try again.";

		}else{
			// Japanese
			this.MESSAGE_LOADING = "通信中・・・";
			this.MESSAGE_UNEXPECTED_ERROR = "予期せぬエラーが発生しました。";
			this.MESSAGE_RESPONSE_ERROR = "通信エラーが発生しました。時間をおいて再試行して下さい。";
			this.MESSAGE_CONNECTION_ERROR = "通信エラーが発生しました。電波状況の良い所で再試行してください。";
		}

	}

}
