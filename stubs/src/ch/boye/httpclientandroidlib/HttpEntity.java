package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for httpclientandroidlib's (ch.boye) HttpEntity: the body of a request that
 * net.tsz.afinal.FinalHttp sends. An entity knows its length (-1 when unknown), its content type
 * (null when it has none) and writes itself to the connection's stream.
 */
public interface HttpEntity {

	/** Length of the body in bytes, or -1 if it is not known in advance. */
	long getContentLength();

	/** Value of the Content-Type header for this body, or null. */
	String getContentType();

	/** Writes the whole body to the given stream. */
	void writeTo(OutputStream outstream) throws IOException;
}
