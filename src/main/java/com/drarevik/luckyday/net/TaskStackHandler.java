/*
 * Starts RequestTasks on the main thread through a Handler on the main looper and keeps them in a
 * shared list, synchronizing on that list, so a task can later be cancelled and removed.
 */
package com.drarevik.luckyday.net;

import android.app.Dialog;
import android.os.Handler;

import com.drarevik.luckyday.MyApplication;

import java.util.LinkedList;

public class TaskStackHandler {

	public static final LinkedList<RequestTask> taskStack = new LinkedList<RequestTask>();
	public static Handler gMainHandler = new Handler(MyApplication.gAppContext.getMainLooper());

	/**
	 * Posting to the main handler lets any thread call this, since AsyncTask.execute must run on
	 * the UI thread.
	 */
	public static void sendRequest(final Request request) {
		gMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskStack) {
					RequestTask requestTask = new RequestTask();
					requestTask.execute(request);
					taskStack.add(requestTask);
				}
			}
		});
	}

	public static void bindDialog2Request(final Request request,
			final Dialog dialog, final boolean isProgress) {
		gMainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (taskStack) {
					RequestTask requestTask = new RequestTask();
					requestTask.bindDialog(dialog, isProgress);
					requestTask.execute(request);
					taskStack.add(requestTask);
				}
			}
		});
	}

	/**
	 * Cancels the task with interrupt and drops it from the list. Returns whether the cancel
	 * succeeded, which is false if the task has already finished.
	 */
	public static boolean  remove(RequestTask requestTask) {

		synchronized (taskStack) {
			boolean flog = requestTask.cancel(true);
			taskStack.remove(requestTask);
			return flog;
		}

	}
}
