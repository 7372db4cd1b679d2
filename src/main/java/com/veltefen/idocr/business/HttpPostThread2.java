/*
 * Sends one HTTP or HTTPS POST with a UTF-8 body on its own thread and reports to an Android
 * Handler. On success it sends the whole response body as Message.obj; when any exception occurs
 * it sends an empty message with what -1. Starting the thread runs post(); ResultMessageHandler is
 * a Handler that reads these messages.
 */
package com.veltefen.idocr.business;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostThread2 extends Thread {

    public String url;
    public Handler resultHandler;
    public String requestBody;

    public HttpPostThread2(String url, String requestBody, Handler resultHandler) {
        this.url = url;
        this.resultHandler = resultHandler;
        this.requestBody = requestBody;
    }

    public void post() {
        try {
            URL httpURL = new URL(url);
            if (url.startsWith("https://")) {
                HttpsURLConnection conn = (HttpsURLConnection) httpURL.openConnection();
                conn.setDoOutput(true);//允许输出
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                OutputStream os = conn.getOutputStream();
                os.write(requestBody.getBytes("UTF-8"));
                os.flush();
                os.close();
                //建立实际的连接
                conn.connect();
                // 取得输入流
                InputStream instr = conn.getInputStream();
                // Reads the response in 4096-byte chunks until end of stream; an HTTP error status
                // makes getInputStream throw, which ends in the what -1 message.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] cache = new byte[4096];
                int len = 0;
                while ((len = instr.read(cache)) != -1) {
                    outputStream.write(cache, 0, len);
                }
                // The bytes are decoded with the platform default charset, not the UTF-8 used for
                // the request body.
                String result = new String(outputStream.toByteArray());
                instr.close();
                outputStream.close();
                // With no handler the result is dropped; a success message keeps what at its
                // default 0, which ResultMessageHandler treats as success.
                if (resultHandler != null) {
                    Message message = Message.obtain();
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }
            } else {
                HttpURLConnection conn = (HttpURLConnection) httpURL.openConnection();
                conn.setDoOutput(true);//允许输出
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                OutputStream os = conn.getOutputStream();
                os.write(requestBody.getBytes("UTF-8"));
                os.flush();
                os.close();
                //建立实际的连接
                conn.connect();
                // 取得输入流
                InputStream instr = conn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] cache = new byte[4096];
                int len = 0;
                while ((len = instr.read(cache)) != -1) {
                    outputStream.write(cache, 0, len);
                }
                String result = new String(outputStream.toByteArray());
                instr.close();
                outputStream.close();
                if (resultHandler != null) {
                    Message message = Message.obtain();
                    message.obj = result;
                    resultHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            if (resultHandler != null)
                resultHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    public void run() {
        post();
    }

}
