/*
 * Sends a thread id to all registered observers; setChanged is required or notifyObservers does
 * nothing.
 */
package com.quateren.vyuan.thread;

import java.util.Observable;

public class ThreadObserver extends Observable {

	public void cancelThread(Integer threadId) {
		setChanged();
		notifyObservers(threadId);
	}
}
