/*
 * Runs one HTTP GET or POST off the main thread and reports the outcome to a CommunicatorListener.
 * Building the object starts the task at once, because the constructor stores its inputs and then
 * calls execute with the parameter list. doInBackground checks connectivity and tries up to three
 * times until a 200 response arrives. It records the outcome in communicatorResultCode and
 * exception, and onPostExecute then calls exactly one listener callback chosen from that code. For
 * GET the name/value pairs become a query string; for POST they go into a UTF-8 form body.
 */
package com.syretor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.syretor.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A class takes totally care about communication methods(get/post) using HTTP. 
 *
 */
public class Communicator extends AsyncTask<List<BasicNameValuePair>, Integer, String>
{
	// fields
    private final String tag = getClass().getSimpleName();
    private CommunicatorListener listener;
    private Context context;
	private String url;
	CommunicationType method;
    /**
     * Written in doInBackground and read in onPostExecute to choose which listener callback runs.
     */
    enumCommunicatorResultCode communicatorResultCode;
    Exception exception;
    /**
     * Counted down once per attempt, so with the starting value 3 a server that keeps answering
     * non-200 is asked three times, and the last ServerError stands.
     */
    private int attempt = 3;// number of trying to connect to server ;default 3 time;
    /**
     * Set only after a 200 body has been read, which ends the retry loop early.
     */
    private boolean isDone = false;
    
    /**
     * Cunstroctor.
     * @param url URL of WebService
     * @param method CommunicationType Get or Post(use enum CommunicationType) 
     * @param params the list of params
     * @param listener complete execution listener
     */
	public Communicator(Context context,String url,CommunicationType method,List<BasicNameValuePair> params,CommunicatorListener listener)
	{
		Log.i(tag, "Constructor!");
		this.context = context;
		this.listener = listener;
        communicatorResultCode = null;
        this.exception = null; 
        this.url = url;
        this.method = method;
		// Because the task starts here, the caller never calls execute; AsyncTask throws
		// IllegalStateException if the same instance is executed a second time.
		execute(params);
	}
	//ACTIONS ---------------------------------------------------------

	//called by android
	@Override
	protected void onPreExecute() 
	{
		Log.i(tag, "onPreExecute!");
		// The listener may be null; every callback is then skipped.
		if (listener != null) 
		{
			listener.onPreExecute();
		}

		super.onPreExecute();
	}
	
	/**
	 * do in background of execution and called from Aysnotask
	 */
	@Override
	protected String doInBackground(List<BasicNameValuePair>... params)
	{
		Log.i(tag, "doInBackground!");
		String result = null;
		try 
		{
			// With no connection no request is made and result stays null, so onPostExecute sends
			// onNoInternetConnection.
			if (Utils.isConnected(context))
			{
				while(attempt > 0 && isDone == false)
				{
					attempt--;
					
					// Reset on each attempt so a failed retry returns null, not text left over
					// from an earlier attempt.
					result = null;
					// A fresh client is made per attempt and its connection manager is shut down
					// at the bottom of the loop.
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse;
					if(method == CommunicationType.post)
					{
						HttpPost httpPost = new HttpPost(url);
				
						// A null list sends a POST with no body.
						if(params[0] != null)
							httpPost.setEntity(new UrlEncodedFormEntity(params[0],"UTF-8"));
						
						HttpParams httpParameters = httpPost.getParams();
						// Both the connect timeout and the read timeout are 10 000 ms, set on this
						// request rather than on the client.
						int timeoutConnection = 10*1000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 10*1000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						
						httpResponse = httpClient.execute(httpPost);
					}
					
					else
					{
						
						HttpGet httpGet;
						// The query string from convertPostParamsToGetParams is appended straight
						// onto url.
						if(params[0] != null)
							httpGet = new HttpGet(url + convertPostParamsToGetParams(params[0]));
						else
							httpGet = new HttpGet(url);
						
						
						HttpParams httpParameters = httpGet.getParams();
						int timeoutConnection = 10*1000;
						HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
						int timeoutSocket = 10*1000;
						HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
						
						httpResponse = httpClient.execute(httpGet);
					}
					StatusLine statusLine = httpResponse.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Only 200 counts as success; any other status, for example 404, records
					// ServerError with the status line as the message and the loop tries again.
					if (statusCode == HttpStatus.SC_OK)
					{
						HttpEntity entity = httpResponse.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						String line;
						StringBuilder builder = new StringBuilder();
						// readLine strips line terminators, so a body of two lines "a" and "b"
						// comes back as "ab".
						while ((line = reader.readLine()) != null)
						{
							builder.append(line);
						}

						content.close();
						result = builder.toString();
						isDone = true;
						communicatorResultCode = enumCommunicatorResultCode.Done;
					}
					else
					{
						Log.d("JSON", "Failed to download file");
						communicatorResultCode = enumCommunicatorResultCode.ServerError;
						exception = new Exception(statusLine.toString());
					}
					httpClient.getConnectionManager().shutdown();
				}
			}
			else
			{
				communicatorResultCode = enumCommunicatorResultCode.InternetConnectionError;
			}

		} 
		catch (Exception e)
		{
			Log.d(tag, "AdsCommunicator Error: " + e.getLocalizedMessage());
			// An exception in any attempt, including a connect or read timeout, leaves the loop
			// for good with no further retries and is reported as CodeError.
			communicatorResultCode = enumCommunicatorResultCode.CodeError;
			exception = e;
		}
		// Non-null only when the code is Done.
		return result;
	}
	
	/**
	 * conver post method params to get method parans
	 */
	private String convertPostParamsToGetParams(List<BasicNameValuePair> params)
	{
		// Builds "?n1=v1&n2=v2": the first pair gets '?' because the string is still empty, and
		// later pairs get '&'. Values pass through Utils.encodeURL, while names are used as they
		// are. An empty list yields "", leaving the GET url unchanged.
		String stringParameters = "";
		
		try 
		{
			
			for (BasicNameValuePair basicNameValuePair : params) 
			{
				if(TextUtils.isEmpty(stringParameters))
					stringParameters += String.format("?%s=%s",basicNameValuePair.getName(),Utils.encodeURL(basicNameValuePair.getValue()));
				else 
					stringParameters += String.format("&%s=%s",basicNameValuePair.getName(),Utils.encodeURL(basicNameValuePair.getValue()));
			}
			
		} 
		catch (UnsupportedEncodingException e) 
		{
			// On an encoding failure the pairs built so far are still returned.
			e.printStackTrace();
		}
		return stringParameters;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		Log.i(tag, "onProgressUpdate!");
		if (listener != null)
		{
			listener.onProgressUpdate(progress);
		}

		super.onProgressUpdate(progress);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		Log.i(tag, "onPostExecute!");
		if (listener != null)
		{
            // Exactly one callback fires, chosen by the code set in doInBackground.
            switch (communicatorResultCode) {

                case InternetConnectionError:
                    listener.onNoInternetConnection();
                    break;
                case ServerError:
                    listener.onServerError(exception);
                    break;
                case CodeError:
                    listener.onCodeError(exception);
                    break;
                case Done:
                    listener.onDone(result);
                    break;
                default:
                    break;
            }

		}

		super.onPostExecute(result);
	}
	
	/**
	 * AsyncTask runs this instead of onPostExecute after a cancel, so no result callback fires
	 * then.
	 */
	@Override
	protected void onCancelled() 
	{
		Log.i(tag, "onCancelled!");
		if (listener != null) 
		{
			listener.onCancelled();
		}

		super.onCancelled();
	}
	
    //TYPES -----------------------------------------------------------
	
	private enum enumCommunicatorResultCode {
        /**
         * Failure codes are negative, ServerError is 0 and Done is 1.
         */
        InternetConnectionError(-3), ConnectionTimeOutError(-2), CodeError(-1), ServerError(0), Done(1);
        private int value;

        private enumCommunicatorResultCode(int value) {
            this.value = value;
        }

        public int getText()
        {
            return this.value;
        }
        /**
         * Linear search over the constants; an int that matches none, for example 5, returns null.
         */
        public static enumCommunicatorResultCode fromInt(int value) {
            for (enumCommunicatorResultCode s : enumCommunicatorResultCode.values()) {
                if (value == s.getValue()) {
                    return s;
                }
            }
            return null;
        }
        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
	
	public enum CommunicationType 
	{
		post,get
	}
	
	/**
	 * Implemented by the caller; onPostExecute calls exactly one of onNoInternetConnection,
	 * onServerError, onCodeError or onDone per run.
	 */
	public interface CommunicatorListener
	{
		void onPreExecute();

        void onNoInternetConnection();

        void onServerError(Exception e);
        
        void onCodeError(Exception e);

        void onProgressUpdate(Integer... progress);

        void onDone(String jsonResult);

        void onCancelled();
	}
}
