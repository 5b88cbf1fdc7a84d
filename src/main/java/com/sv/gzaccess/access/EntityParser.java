/*
 * Converts outgoing request objects to bytes and received bytes back to response objects.
 */
package com.sv.gzaccess.access;

public interface EntityParser {
	public byte[] request2ByteArray(Object request) throws Exception ;

	public Object byteArray2Response(byte[] byteResponse) throws Exception;

	public void setIsDebug(boolean isDebug);
}
