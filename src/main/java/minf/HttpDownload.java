package minf;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

class HttpDownload
{
	HttpConnection connection;
	InputStream input;
	String url;
	int contentLength;
	int bytesRead;
	boolean done;
}
