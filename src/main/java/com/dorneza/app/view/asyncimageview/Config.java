/*
 * Compile-time log switches for the async image view code. With the level set to none, all three
 * enabled flags are false.
 */
package com.dorneza.app.view.asyncimageview;

public class Config {
	private static final int GD_LOG_LEVEL_NONE = 0;
	private static final int GD_LOG_LEVEL_ERROR = 1;
	private static final int GD_LOG_LEVEL_WARNING = 2;
	private static final int GD_LOG_LEVEL_INFO = 3;
	/**
	 * A higher level enables every flag at or below it; for example, 2 enables error and warning
	 * logs.
	 */
	private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;
	
	public static final boolean GD_ERROR_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR;
	public static final boolean GD_WARNING_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING;
	public static final boolean GD_INFO_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO;
	
	private Config() {
	}
	
}
