/*
 * Callbacks for a background task: before its work, its result, and silencing UI.
 */
package com.dorneza.app.listeners;

import com.dorneza.app.web.ResultReason;

public interface ConnectionListener {

	public void onBeforeTaskAction();

	public void onResult(ResultReason reason);
	
	public void lockUI ();
	
}
