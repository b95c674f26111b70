/*
 * Sends one SOAP 1.1 call carrying a name and a transaction key off the main thread, and hands the
 * response text to a soapCommunicatorListener. Unlike Communicator, the constructor only stores
 * the endpoint details, so the caller must call execute itself. doInBackground builds the request,
 * calls the service and returns the string form of the response body. onPostExecute passes that
 * string, or null on any failure, to the listener.
 */
package com.syretor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * A class takes totally care about SOAP 
 *
 */
public class SoapCommunicator extends AsyncTask<String, Integer, String>
{
    //FIELDS ----------------------------------------------------------
	private soapCommunicatorListener listener;
    private final String tag = getClass().getSimpleName();
    
    private String namespace;
    private String url;
    private String soapAction;
    private String methodName;
    private String name;
    private String transactionKey;
    
    //CUNSTRUCTOR -----------------------------------------------------
	public SoapCommunicator(Context context,String NAMESPACE,String URL,String SOAP_ACTION,
		    String METHOD_NAME,String name,String transactionKey,soapCommunicatorListener listener)
	{
		Log.i(tag, "Constructor!");
		
		this.namespace = NAMESPACE;
		this.url = URL;
		this.soapAction = SOAP_ACTION;
		this.methodName = METHOD_NAME;
		this.name = name;
		this.transactionKey = transactionKey;
		this.listener = listener;
	}
	//ACTIONS ---------------------------------------------------------

    @Override
    protected void onPreExecute() 
    {
    	Log.i(tag, "onPreExecute!");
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
	protected String doInBackground(String... params)
	{
		Log.i(tag, "doInBackgroundr!");
		// The request always carries exactly the two properties "name" and "transactionKey", taken
		// from the constructor; the strings passed to execute are ignored.
		SoapObject request = new SoapObject(namespace, methodName);
	    request.addProperty("name", name);
	    request.addProperty("transactionKey", transactionKey);
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
	    SoapEnvelope.VER11);
	    envelope.setOutputSoapObject(request);
	    HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
	    String responseResults = null;
	    try {
	     // Blocks until the HTTP exchange finishes; the reply is parsed into envelope.bodyIn.
	     androidHttpTransport.call(soapAction, envelope);
	     // A body that is not a SoapObject makes this cast throw, which the catch below absorbs.
	     SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
	     System.out.println("Response::"+resultsRequestSOAP.toString());
	     responseResults = resultsRequestSOAP.toString();
	     
	    } 
	    catch (Exception e) 
	    	{
	     // Any failure is only printed, so responseResults stays null.
	     System.out.println("Error"+e);
	    	 }
	   
	return responseResults;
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
            // Receives the raw SOAP string or null; this is the only result callback fired by the
            // shown code.
            listener.onPostExecute(result);
        }

        super.onPostExecute(result);
    }
    
	@Override
	protected void onCancelled() 
	{
		Log.i(tag, "onCancelled!");
		if (listener != null) 
		{
			// AsyncTask calls this instead of onPostExecute once the task is cancelled.
			listener.onCancelled();
		}

		super.onCancelled();
	}
	public interface soapCommunicatorListener
    {
        public abstract void onPreExecute();

        public abstract void onNoInternetConnection();

        public abstract void onError();

        public abstract void onProgressUpdate(Integer... progress);

        public abstract void onPostExecute(String jsonResult);

        public abstract void onCancelled();
    }
    
}
