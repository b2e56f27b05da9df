/*
 * Immutable scheduled message: notifyTag becomes the notification id, notifyTime is compared with
 * Ivasion.getCurrentMilliseconds to decide when it is due, and notifyMessage is the body text.
 */
package com.beldavio.riseofnavy360;

public class MyMessage {

	final int notifyTag;
	final long notifyTime;
	final String notifyMessage;

	public MyMessage(int notifyTag, long notifyTime, String notifyMessage) {
		this.notifyTag = notifyTag;
		this.notifyTime = notifyTime;
		this.notifyMessage = notifyMessage;
	}
}
