/*
 * Pairs a request's data with its ResultReason. Poster fills data only when the reason is OK, so
 * data is null for every other reason.
 */
package com.dorneza.app.web;

/**
 * A server answer: the data (null when the request failed) and the reason.
 */
public class Result<T> {

	private T data;
	private ResultReason reason;

	public Result(T data, ResultReason reason) {
		this.data = data;
		this.reason = reason;
	}

	public T getData() {
		return data;
	}

	public ResultReason getReason() {
		return reason;
	}
}
