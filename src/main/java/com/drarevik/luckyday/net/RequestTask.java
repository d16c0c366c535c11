/*
 * Runs one Request on a background thread and delivers the outcome on the UI thread.
 * doInBackground picks the HttpUrlHelper call by method type and lets the callback turn the bytes
 * into an object. onPostExecute passes that object, or a failure code, to the callback. An
 * optional dialog is shown in onPreExecute and dismissed at the end, and cancelling it cancels the
 * task and removes it from TaskStackHandler's list.
 */
package com.drarevik.luckyday.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.drarevik.luckyday.R;
import com.drarevik.luckyday.net.callback.RequestCallback;
import com.drarevik.luckyday.util.Trace;

public class RequestTask extends AsyncTask<Request, Integer, Object> {

	private Dialog mProDialog;

	private Request mRequest;

	private boolean isPrograss;

	private byte[] mResData;

	@Override
	protected Object doInBackground(Request... params) {

		// Only the first argument is used, so each task runs one request.
		mRequest = params[0];
		mResData = null;
		if (mRequest != null) {
			mRequest.setExecuteTask(this);
            RequestCallback callback = mRequest.getRequestCallback();
			
			try {
				switch (mRequest.getMethodType()) {
				case Request.GET_METHOD:
					mResData = HttpUrlHelper.get(mRequest);
					break;
				case Request.UPLOAD_FILE_METHOD:
					mResData = HttpUrlHelper.UploadFile(mRequest);
					break;
				case Request.POST_METHOD:
						mResData = HttpUrlHelper.post(mRequest);
					
					break;
				case Request.DOWNLOAD_FILE_METHOD:
					break;
				default:
					break;
				}
				// Any exception from the transfer, this log line or the callback is caught below,
				// and the task then returns null.
				Trace.d("mResData=" + new String(mResData));
				if (null != callback) {
					// bindData2Target and onDoinBackground both run on the background thread; the
					// converted object then reaches onPostExecute. With no callback, the task
					// returns null even on success.
					Object obj = callback.bindData2Target(mResData);
					callback.onDoinBackground(obj);
					return obj;
				}
				return null;
			} catch (HttpException e) {
				mResData = null;
			} catch (Exception e) {
				mResData = null;
			}
		}
		return mResData;
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread. A null result is reported as onHasAnyException with code 0. A
		// missing or failing callback still lets the dialog go.
		try {
			RequestCallback callback = mRequest.getRequestCallback();
			try {
				if (result != null) {
					callback.callback(result);

				} else {
					callback.onHasAnyException(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dialog's instance saved may be recycled,so
			// need to check whether it exists.
			if (null != mProDialog && mProDialog.isShowing() && null != mProDialog.getWindow()) {
				try {
					mProDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Clearing these drops the references to the request and the dialog once the outcome
			// has been delivered.
			mRequest = null;
			mProDialog = null;
			super.onPostExecute(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the dialog's cancel listener so that cancelling it cancels this task with interrupt
	 * and drops the task from the list. Call this before execute, because onPreExecute is where
	 * the dialog gets shown.
	 */
	public void bindDialog(Dialog dialog, boolean isPrograss) {
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				TaskStackHandler.remove(RequestTask.this);
			}
		});
		mProDialog = dialog;
		this.isPrograss = isPrograss;
	}

	@Override
	protected void onPreExecute() {
		// This executed in UI thread
		if (mProDialog != null && !mProDialog.isShowing() && null != mProDialog.getWindow()) {
			mProDialog.show();
		}
		super.onPreExecute();
	}

	/**
	 * Builds a cancelable progress dialog on the outermost parent that getWindowActivity finds.
	 */
	public void bindDialog(Activity activity) {

		Activity mActivity = getWindowActivity(activity);
		mProDialog = new Dialog(mActivity,R.style.progress);
		mProDialog.setOwnerActivity(mActivity);
		mProDialog.setContentView(R.layout.progress);
		mProDialog.setCancelable(true);
		mProDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				TaskStackHandler.remove(RequestTask.this);
			}
		});
	}

	/**
	 * Walks up getParent while the activity is a child; for a child of a child, it returns the
	 * grandparent.
	 */
	private Activity getWindowActivity(Activity activity) {
		if (activity.isChild()) {
			Activity mActivity = activity.getParent();
			return getWindowActivity(mActivity);
		}
		return activity;
	}
}
