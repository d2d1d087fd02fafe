/*
 * Base callbacks that lazily give each instance a unique name, a 300000 ms timeout and a status
 * handler that does nothing.
 */
package com.draratro.mexi.webapi;

import java.util.concurrent.atomic.AtomicLong;

public abstract class DefaultCallbacks implements Callbacks {
	/**
	 * A single counter is shared by all instances, so names are "#0", "#1" and so on, in order of
	 * each instance's first getName call.
	 */
	private static AtomicLong callbackId = new AtomicLong(0);

	private String name = null;

	/**
	 * コールバックの名前を返す。
	 */
	public String getName() {
		if(name == null){
			 name = "#" + Long.toString(callbackId.getAndIncrement());
		}
		return name;
	}

	/**
	 * コマンドタイムアウト時間をミリ秒単位で返す。
	 */
	public int getTimeoutTime() {
		// 300000 ms is five minutes.
		return 300000;
	}

	public void handleStatus(int statusCode, String debugMessage) {}

}
