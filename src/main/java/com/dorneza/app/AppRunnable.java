/*
 * A Runnable that can also be handed an arbitrary argument object through setArgs.
 */
package com.dorneza.app;

public interface AppRunnable extends Runnable {
	public void setArgs( Object args );
}
