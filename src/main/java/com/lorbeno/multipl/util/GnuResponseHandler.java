package com.lorbeno.multipl.util;

/**
 * Receives a server's reply from GnuHttpClient, on the client's own thread.
 */
public interface GnuResponseHandler {

	/**
	 * Called at most once per request, and only with a non-null reply.
	 */
	public void handle(String received);
}
