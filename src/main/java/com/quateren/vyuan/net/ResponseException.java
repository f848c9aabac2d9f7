/*
 * Checked exception that request() maps to the generic network error message; it only wraps the
 * standard Exception constructors.
 */
package com.quateren.vyuan.net;

public class ResponseException extends Exception
{
	private static final long serialVersionUID = -6837419529206940075L;

	public ResponseException()
	{
		super();
	}

	public ResponseException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}

	public ResponseException(String detailMessage)
	{
		super(detailMessage);
	}

	public ResponseException(Throwable throwable)
	{
		super(throwable);
	}

}
