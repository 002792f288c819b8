/*
 * Contract for objects whose in-progress loading can be cancelled.
 */
package com.dorneza.app.tasks;

public interface Canceling {

	public void cancelLoading();
}
