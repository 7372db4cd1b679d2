/*
 * Collects one request's url, body, callback and tag on a shared singleton, and hands each send to
 * a thread pool as an HttpPostThread. Setters return the singleton for chaining, so concurrent
 * callers share and overwrite the same fields.
 */
package com.veltefen.idocr.business;

import android.text.TextUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpRequestBuilder {
	public static HttpRequestBuilder instance;
	public String url;
	public String tag;
	public String body;
	public EidCallback callback;
	/**
	 * Three core threads, up to five in total, with a queue of 100. Extra threads start only once
	 * the queue is full, and further submissions are rejected by the default policy.
	 */
	public ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(100));
	public static HttpRequestBuilder getInstance() {
		// Double-checked locking creates the single instance on first use.
		if (instance == null) {
			synchronized (HttpRequestBuilder.class) {
				if (instance == null) {
					instance = new HttpRequestBuilder();
				}
			}
		}
		return instance;
	}

	public HttpRequestBuilder setBody(String body) {
		this.body = body;
		// Returns the singleton rather than this, which is the same object whenever the builder
		// came from getInstance.
		return instance;
	}

	public HttpRequestBuilder setUrl(String url) {
		this.url = url;
		EidLogger.logMessage("Http URL  "+url, EidLogger.logLevel);
		return instance;
	}


	public HttpRequestBuilder setCallback(EidCallback callback) {
		this.callback = callback;
		return instance;
	}

	public void send(){
		// The values are copied into the new thread object here, so setter calls made after send
		// do not change a request already queued.
		HttpPostThread runnable=new HttpPostThread(url, body, callback);
		runnable.tag = tag;
		executor.execute(runnable);
	}

	public HttpRequestBuilder setTag(String tag) {
		// Empty or null tags become "eidtag". The field keeps whatever the last setTag call left,
		// and stays null if setTag is never called.
		this.tag = TextUtils.isEmpty(tag)?"eidtag":tag;
		return instance;
	}
}
