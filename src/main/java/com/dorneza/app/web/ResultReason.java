/*
 * Outcome codes for requests and location lookups, read by callers from Result.getReason.
 */
package com.dorneza.app.web;

public enum ResultReason {
	OK,
	PARSING_ERROR,
	/** no connection to the server, or it did not answer */
	CONNECTION_ERROR,
	/** the server answered with an error status */
	SERVER_ERROR,
	/** no location provider is on, or none gave a fix in time */
	LOCATION_NOT_FOUND
}
