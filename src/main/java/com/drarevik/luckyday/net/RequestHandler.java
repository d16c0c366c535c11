/*
 * Declares how a request is sent as an AsyncTask, optionally tied to a progress dialog built for
 * an Activity or to a given Dialog, and how pending request tasks are removed one at a time or all
 * together.
 */
package com.drarevik.luckyday.net;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

public interface RequestHandler {
	public AsyncTask sendRequest(Request request);

	public AsyncTask sendRequestWithDialog(Request request, Activity context);

	public AsyncTask sendRequestWithDialog(Request request, Dialog dialog);

	public AsyncTask bindRequest2Dialog(Request request,Activity context);

	public AsyncTask bindRequest2Dialog(Request request,Dialog dialog);
	
	public AsyncTask bindRequest2View(Request request);
	
	public boolean removeRequest(RequestTask requestTask);
	
	public void removeAllRequest();
	
}
