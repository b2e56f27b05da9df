/*
 * Process-wide registry of Handlers by int key, used to pass messages between components;
 * MyService registers under 0. ConcurrentHashMap allows access from any thread without locks.
 */
package com.beldavio.riseofnavy360;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCenter {

	private static final MessageCenter instance = new MessageCenter();
	private final Map<Integer, Handler> observers = new ConcurrentHashMap<Integer, Handler>();

	public static MessageCenter getInstance() {
		return instance;
	}

	public void addObserver(int key, Handler handler) {
		// Replaces any handler already under the key; a null handler throws NullPointerException.
		observers.put(key, handler);
	}

	public Handler getObserver(int key) {
		// Null when nothing is registered under the key.
		return observers.get(key);
	}

	public void removeObserver(int key) {
		observers.remove(key);
	}
}
