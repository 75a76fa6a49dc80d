/*
 * Common base for the app's AsyncTask subclasses. It holds the Context, the result listener and a
 * thread-safe stop flag, and by default it reports the background result to the listener with
 * state 0 on the UI thread.
 */
package com.pelnetia.catchew.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseTask extends AsyncTask {

	protected OnResultListener listener;

	protected Context context;

	/**
	 * Atomic because both the UI thread and the background thread read and write it.
	 */
	protected final AtomicBoolean stopped = new AtomicBoolean(false);

	public BaseTask(Context context, OnResultListener resultListener)
	{
		listener = resultListener;
		this.context = context;
	}

	public void setStopped(boolean stopped)
	{
		this.stopped.set(stopped);
	}

	public boolean isStopped()
	{
		return stopped.get();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onResult(0, result);
		}
		super.onPostExecute(result);
	}
}
