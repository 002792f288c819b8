/*
 * Lets callers ask a task to lock user interaction.
 */
package com.dorneza.app.tasks;

public interface LockUiInterraction {
	void lockUiInterraction();
}
