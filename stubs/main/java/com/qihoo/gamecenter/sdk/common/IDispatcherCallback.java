/*
 * Stand-in for the 360 game SDK's callback type, which is not part of this project.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {

	void onFinished(String data);
}
