/*
 * Posts the given name/value pairs as a UTF-8 form to a fixed verification endpoint on a
 * background thread, then hands the response body to an optional listener on the UI thread.
 * doInBackground builds a fresh client with 60-second connect and read timeouts. It returns the
 * body only on HTTP 200, returns null on any other status or on any exception, and always shuts
 * the client down. onPostExecute forwards that value, or null, to the listener if one has been set
 * by the time the task finishes.
 */
package cn.belrafen.cinema.https;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequestAsyncTask extends AsyncTask<Void, Void, String> implements
		ApplicationConstant {

	private String resultString;
	private static final int REQUEST_TIME_OUT = 60 * 1000; // 请求时间60秒
	private static final int RESPONSE_TIME_OUT = 60 * 1000; // 回应时间60秒
	private OnCompleteListener onCompleteListener;
	private ArrayList<BasicNameValuePair> nameValuePairs;

	public HttpRequestAsyncTask(ArrayList<BasicNameValuePair> nameValuePairs) {
		super();
		this.nameValuePairs = nameValuePairs;
	}

	/**
	 * A new client is created for every run; CONNECTION_TIMEOUT bounds connection setup and
	 * SO_TIMEOUT bounds each wait for response data.
	 */
	private HttpClient buildHttpClient() {
		HttpClient mHttpClient = new DefaultHttpClient();
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIME_OUT);
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, RESPONSE_TIME_OUT);
		return mHttpClient;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpClient = buildHttpClient();
		try {
			HttpPost httpPost =null;
			httpPost = new HttpPost("https://api.movieapp.example:8080/"
					+ "AuthServers/AuthenticationServers/obtainVerification");
			HttpEntity mHttpEntity = new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8);
			httpPost.setEntity(mHttpEntity);
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}else {
				Log.i("HTTP", "getStatusCode="+response.getStatusLine().getStatusCode());
				if (httpPost != null) {
					// Abort discards the request along with its unread response, and the method
					// then reports the failure as null.
					httpPost.abort();
				}
				return null;
			}
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns and the catch, so each task releases
			// its client's connections exactly once.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public OnCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null !=onCompleteListener) {
			if (null != result) {
				// On success resultString holds the same value as result, because doInBackground
				// returns that field.
				onCompleteListener.onComplete(resultString);
			}else {
				onCompleteListener.onComplete(null);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public interface OnCompleteListener<T>{
		public void onComplete(String results);
	}

}
