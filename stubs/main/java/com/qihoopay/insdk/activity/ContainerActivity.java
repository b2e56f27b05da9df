/*
 * Stand-in for the 360 game SDK's activity, which is not part of this project: it shows nothing.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
