/*
 * Relays a background task's start and result to tasks run on a handler. A task is posted only
 * when it is non-null, a handler exists and lockUI has not been called, and lockUI cannot be
 * undone. With null tasks, as GCMIntentService passes for the location save, both callbacks only
 * log.
 */
package com.dorneza.app.listeners;

import android.os.Handler;

import com.dorneza.app.AppRunnable;
import com.dorneza.app.development.Loger;
import com.dorneza.app.web.ResultReason;

public class ConnectionListenerImpl implements ConnectionListener {
	
	private static final String TAG = ConnectionListenerImpl.class
			.getSimpleName();
	private Runnable onBeforeTaskActionTask = null;
	private Handler handler = null;
	private AppRunnable onResultTask = null;
	private boolean isLockUI = false;

	public ConnectionListenerImpl(Handler handler, Runnable onBeforeTaskActionTask, AppRunnable onResultTask) {
		this.handler = handler;
		this.onResultTask = onResultTask;
		this.onBeforeTaskActionTask = onBeforeTaskActionTask;
	}

	@Override
	public void onResult(ResultReason reason) {
		// reason must be non-null, since name() is called before the checks.
		Loger.i(TAG, "===== !!!!!!! onResult, reason:" + reason.name()
				+ " !!!!!!! =========");
		if (!isLockUI && onResultTask != null && handler != null) {
			// setArgs runs before post, so the task sees this reason when it runs.
			onResultTask.setArgs(reason);
			Loger.i(TAG, "===== !!!!!!! onResult task execution, reason:"
					+ reason.name() + " !!!!!!! =========");
			handler.post(onResultTask);
		}
	}

	@Override
	public void onBeforeTaskAction() {
		Loger.i(TAG, "===== !!!!!!! onBeforeTaskAction !!!!!!! =========");
		if (!isLockUI && onBeforeTaskActionTask != null && handler != null) {
			Loger.i(TAG, "===== !!!!!!! onBeforeTaskActionTask task execution !!!!!!! =========");
			handler.post(onBeforeTaskActionTask);
		}
	}
	
	/**
	 * After this call, results and start events are dropped for this instance.
	 */
	public void lockUI () {
		isLockUI = true;
	}

}
