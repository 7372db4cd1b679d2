/*
 * Sends one JSON POST on its own thread and reports the outcome through EidCallback. The caller
 * fills url, body, callback and tag before the thread starts. run simply calls post, so both
 * callbacks fire on this worker thread.
 */
package com.veltefen.idocr.business;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostThread extends Thread {
	public String url;
	public String body;
	public EidCallback callback;
	public String tag;

	public HttpPostThread(String url, String body, EidCallback callback) {

		this.url = url;
		this.body = body;
		this.callback = callback;
	}

	public void post() {
		HttpURLConnection connection = null;
		try {
			URL requestUrl = new URL(this.url);
			connection = (HttpURLConnection) requestUrl.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The 20-second connect and read limits bound how long a stalled request holds a pool
			// thread.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(this.body.getBytes("utf-8"));
			outputStream.flush();
			outputStream.close();
			connection.connect();
			// HttpURLConnection throws an IOException from getInputStream for error statuses, so
			// those responses end in onFailed rather than onSuccess.
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];

			int read;
			while ((read = inputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}

			// Response bytes are decoded with the platform default charset, while the request body
			// is sent as UTF-8.
			String response = new String(buffer.toByteArray());
			inputStream.close();
			buffer.close();
			callback.onSuccess(tag, response);

		} catch (Exception ex) {

			// Every failure, whatever its cause, is reported with the single code "-20001", and
			// the tag is not passed.
			callback.onFailed("-20001");
		}
	}

	@Override
	public void run() {
		post();
	}
}
