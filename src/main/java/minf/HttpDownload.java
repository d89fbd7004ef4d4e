/*
 * Plain data holder for one HTTP connection, with its input stream, error text, status code and
 * done flag.
 */
package minf;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

class HttpDownload
{
	HttpConnection connection;
	InputStream input;
	String error;
	int charTable;
	int responseCode;
	boolean done;
}
