// Stand-in for xUtils 2 HttpException: a failed request (its message tells the HTTP status, or the I/O error).
package com.lidroid.xutils.exception;

/**
 * No status code is kept apart from the message in this stub, unlike xUtils' HttpException, which
 * also gives it through getExceptionCode.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
