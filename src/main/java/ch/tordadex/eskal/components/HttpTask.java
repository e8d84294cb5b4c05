/*
 * Runs one prepared Apache HttpClient request off the main thread with AsyncTask, then hands the
 * status code and body to an HttpCallback on the main thread. The four constructors differ only in
 * request type, so callers are limited to GET, POST, PUT or DELETE. The request must be fully set
 * up before execute() is called on the task.
 */
package ch.tordadex.eskal.components;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

public class HttpTask extends AsyncTask<Void,Void, Integer>{
	HttpClient client;
	HttpRequestBase request;
	HttpCallback callback;
	// 0 until a response gives the status.
	Integer httpCode = 0;
	String body;
	public HttpTask(HttpClient client,HttpGet request,HttpCallback callback) {
		this.client=client;
		this.request=request;
		this.callback=callback;
	}
	
	public HttpTask(HttpClient client,HttpPost request,HttpCallback callback) {
		this.client=client;
		this.request=request;
		this.callback=callback;
	}
	public HttpTask(HttpClient client,HttpPut request,HttpCallback callback) {
		this.client=client;
		this.request=request;
		this.callback=callback;
	}
	public HttpTask(HttpClient client,HttpDelete request,HttpCallback callback) {
		this.client=client;
		this.request=request;
		this.callback=callback;
	}
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();				
			// The body is read fully into a string here, on the background thread; a response
			// without an entity leaves body null even when the request succeeds.
			if(responseEntity!=null) body = EntityUtils.toString(responseEntity);
			httpCode=response.getStatusLine().getStatusCode();
			// The return value only marks success; onPostExecute ignores it and relies on
			// httpCode.
			return 1;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On an I/O or protocol error, httpCode stays 0 and body null.
		return 0;
	}
	@Override
	protected void onPostExecute(Integer num) {
		Log.d(this.getClass().getSimpleName(),"body -> "+body);
		// The callback runs whatever the result was, so it must handle code 0.
		callback.execute(httpCode,body);
	}
	
	

}
