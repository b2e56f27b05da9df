/*
 * Hosts the game's GL view and connects native game code to Android services: device info, file
 * copy, unzip and delete for downloaded updates, an on-screen text box, the back key, and an SDK
 * for login and payment. Static methods read the static fields set in onCreate and startGame, so
 * the activity must be created before native code calls them. Login, token refresh and payment
 * checks each run a network request on the shared httpThread and post the reply to mainHandler,
 * coded by msg.what as 1 user info, 3 token refresh and 4 order check. Message 2 comes from the
 * refresh timer. Purchase results go back to native code through BuyMedal, queued on the GL
 * thread.
 */
package com.beldavio.riseofnavy360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavio.util.MyAutoUpdate;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseValueOf")
public class Ivasion extends Cocos2dxActivity {

	private static String AssetsPath;

	/**
	 * Receives the network replies and timer ticks of the login, refresh and payment flows;
	 * created in initQihoo and registered under MessageCenter key 2.
	 */
	private static Handler mainHandler;
	/**
	 * The live activity, set first in onCreate so that static methods called from native code can
	 * reach instance members such as getPayIntent and the SDK callbacks.
	 */
	private static Ivasion mIvasion;
	/**
	 * Folder on external storage that holds downloaded update files; it stays null when storage
	 * was not mounted during startGame, and the copy and delete helpers build their paths from it.
	 */
	private static String UpdateSDPathStr;
	/**
	 * Unzip progress as read by UnzipProgress: 0 while an archive is being extracted and 100 once
	 * it finishes, with no values in between.
	 */
	private static int mzipcount = 0;
	private static Activity acty;
	TextView textView_m;
	TextView textView2_m;
	ActivityManager am;
	ActivityManager.MemoryInfo memoryInfo;
	private boolean isShowMemory = false;
	private static String deviceid;
	private static String os;
	private static String deviceModel;
	private static String resolution;
	private static String databasePath;
	/**
	 * Set in startGame to whole seconds, not milliseconds.
	 */
	private static long currentmilliseconds;

	public static final int MESSAGE_IVASION_UPDATEPORGRESS = 0;
	public static final int MESSAGE_IVASION_MENMORY = 1;

	private static boolean isopenresourcedb = false;
	/**
	 * Shows the text box or refreshes the memory overlay; also registered under MessageCenter key
	 * 1.
	 */
	public static Handler handler;
	/**
	 * Medal count of the current purchase, parsed in startAlipayActivity and passed back to native
	 * BuyMedal.
	 */
	private static int Medal_int = 0;
	public static boolean IsBuy_Ok = false;
	public EditText editbox;
	private static Cocos2dxGLSurfaceView mGLView;
	/**
	 * False while the text box is open; dispatchTouchEvent and onKeyDown read it to keep input
	 * away from the game until editing ends.
	 */
	private boolean touchEnable;
	/**
	 * Time of the last back-key release, used by dispatchKeyEvent to spot a second press within
	 * 2000 ms.
	 */
	private static long m_exitCount = 0;

	public static String getCurrentLanguageJNI2() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Copies the update file named pathdb plus ".db" from UpdateSDPathStr into databasePath, so
	 * "item" copies "item.db". It returns true only when the whole copy finished and false on a
	 * missing source or any I/O error; an existing target is overwritten.
	 */
	public static boolean CopyConfigurationTableFiles(String pathdb) {
		boolean IsOK = false;
		try {
			System.err.println(pathdb);

			String pathdbbetter = pathdb + ".db";
			FileInputStream is = new FileInputStream(UpdateSDPathStr
					+ pathdbbetter);
			File fout = new File(databasePath + pathdbbetter);
			FileOutputStream fo = new FileOutputStream(fout);
			if (!fout.exists()) {
				fout.createNewFile();
			}

			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = is.read(buffer)) != -1) {
				fo.write(buffer, 0, size);
			}
			System.err.println("copycopycopy");
			is.close();
			fo.close();
			IsOK = true;
		} catch (FileNotFoundException e) {
			IsOK = false;
		} catch (IOException e) {
			IsOK = false;
		}

		return IsOK;

	}

	/**
	 * Same copy as CopyConfigurationTableFiles, but the source "<pathdb>.db" is read from the APK
	 * assets through acty, so startGame must already have run.
	 */
	public static boolean CopyConfigurationTableFilesToAssets(String pathdb) {
		boolean IsOK = false;
		try {
			System.err.println(pathdb);

			String pathdbbetter = pathdb + ".db";
			InputStream is = acty.getResources().getAssets()
					.open(pathdbbetter);
			File fout = new File(databasePath + pathdbbetter);
			FileOutputStream fo = new FileOutputStream(fout);
			if (!fout.exists()) {
				fout.createNewFile();
			}

			byte[] buffer = new byte[1024];
			int size = 0;
			while ((size = is.read(buffer)) != -1) {
				fo.write(buffer, 0, size);
			}
			is.close();
			fo.close();
			IsOK = true;
		} catch (FileNotFoundException e) {
			IsOK = false;
		} catch (IOException e) {
			IsOK = false;
		}

		return IsOK;
	}

	/**
	 * Removes the whole update folder. It returns true when the folder was absent or is gone after
	 * deletion, and false if anything is left behind.
	 */
	public static boolean deleteUpdateXml() {
		System.err.println("deleteUpdateXmldeleteUpdateXml");
		boolean isSuc = true;
		File path = new File(UpdateSDPathStr);
		if (!path.exists()) {
			isSuc = true;
			System.err.println("NoNoNo" + UpdateSDPathStr);
		} else {
			RecursionDeleteFile(path);
			if (path.exists()) {
				isSuc = false;
			}
		}

		return isSuc;
	}

	/**
	 * Deletes children before their directory, depth first, because File.delete only removes a
	 * directory once it is empty; deletion failures are ignored.
	 */
	public static void RecursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}

	/**
	 * Asks GetPlatformInfo again on each call instead of returning the deviceid field stored in
	 * startGame.
	 */
	public static String deviceId() {
		return GetPlatformInfo.getInstance(mIvasion).deviceId();
	}

	public static String deviceIdReal() {
		return GetPlatformInfo.getInstance(mIvasion).deviceIdReal();
	}

	public static String system() {
		return "Android";
	}

	public static String os() {
		return os;
	}

	public static String deviceModel() {
		return deviceModel;
	}

	public static String resolution() {
		return resolution;
	}

	public static String databasePath() {
		return databasePath;
	}

	public static int Net_State() {
		return 0;
	}

	public static int GPS_State() {
		return 0;
	}

	/**
	 * Divides by 1000, so the value is whole seconds since the epoch: 12345 ms gives 12.
	 */
	public static long getCurrentMilliseconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Extracts every entry of zipFile under targetDir and returns 0, resetting mzipcount to 0 at
	 * the start and setting it to 100 at the end. Errors opening or reading the archive are thrown
	 * to the caller, and in that case mzipcount stays at 0.
	 */
	public static int Unzip(String zipFile, String targetDir) throws Exception {
		Log.v("XZip", "zipFile=" + zipFile + " targetDir=" + targetDir);
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		mzipcount = 0;
		// 只解压落在目标目录之内的条目
		String targetPath = new File(targetDir).getCanonicalPath()
				+ File.separator;
		ZipEntry entry; // 每个zip条目的实例
		while ((entry = zis.getNextEntry()) != null) {
			String szName = entry.getName();
			if (entry.isDirectory()) {
				// Directory entry names end in "/", so the last character is removed before the
				// folder is made.
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(targetDir + File.separator + szName);
				// An entry whose canonical path leaves the target, for example one named "../x",
				// is skipped without stopping the loop.
				if (!folder.getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				folder.mkdirs();
			} else {
				File file = new File(targetDir + File.separator + szName);
				if (!file.getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				while ((len = zis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		zis.close();
		mzipcount = 100;

		Log.v("Xzip", "UnzipCompleted");

		return 0;
	}

	/**
	 * Polled by native code during Unzip; it only returns 0 or 100, as set by Unzip.
	 */
	public static int UnzipProgress() {

		Log.e("+++UnzipProgress++", "UnzipProgress");
		return mzipcount;

	}

	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha channel, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		mGLView = glSurfaceView;
		return mGLView;
	}

	/**
	 * mIvasion is set before startGame, and initQihoo runs after it so that mainHandler and the
	 * SDK login start once the views and handler exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIvasion = this;
		startGame();
		initQihoo();

	}

	/**
	 * Caches device info in static fields, makes the update folder on external storage, adds a
	 * hidden EditText pinned to the bottom over the GL view, and registers the UI handler.
	 */
	protected void startGame() {
		Log.e("Show", "startGame");
		MyService.IsIvationisOpen = true;
		GetPlatformInfo platforminfo = GetPlatformInfo.getInstance(this);
		deviceid = platforminfo.deviceId();
		os = platforminfo.androidVersion();
		deviceModel = platforminfo.deviceModelExceptSpace();
		resolution = platforminfo.resolution();
		databasePath = platforminfo.databasePath();
		// Stored as whole seconds by dividing by 1000.
		currentmilliseconds = System.currentTimeMillis() / 1000;

		touchEnable = true;
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			UpdateSDPathStr = sdcardDir.getPath() + "/" + "Ivasion/";

			// 设置下载文件存放路径
			File path = new File(UpdateSDPathStr);
			if (!path.exists()) {
				path.mkdirs();
				System.out.println(UpdateSDPathStr + "iSCreateiSCreateiSCreate");
			}
		}
		RelativeLayout myLayout = new RelativeLayout(this);
		editbox = new EditText(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		myLayout.addView(editbox, rlp);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(myLayout, lp);
		// The box stays hidden until native code calls addEditBox.
		editbox.setVisibility(View.GONE);
		editbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// These are the editor actions that end editing; IME_NULL only counts on key
				// release so a single Enter press submits once.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP)
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEND) {
					editbox.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Hands the typed text to native code and then lets touches reach the game
					// again.
					setEditBoxString(editbox.getText().toString());
					touchEnable = true;
				}
				// Returning false lets the editor continue its default handling of the action.
				return false;
			}
		});

		editbox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only message 1 refreshes the memory overlay. Any other code, including the empty
				// message 0 from addEditBox, opens the text box with an empty string and the soft
				// keyboard.
				if (msg.what == MESSAGE_IVASION_MENMORY) {
					// 设置内存信息到TextView中
					textView_m
							.setText("内存使用:"
									+ memoryKbToMb(memInfo
											.getmem_UNUSED(Ivasion.this))
									+ "私有库"
									+ memoryKbToMb(memInfo
											.getmem_TotalPrivateDirty(Ivasion.this))
									+ "共享库"
									+ memoryKbToMb(memInfo
											.getmem_TotalSharedDirty(Ivasion.this))
									+ "M" + "     Rgba32: " + printRgba32()
									+ " Rgba16:" + printRgba16() + " pvr:"
									+ printPvr() + " Npvr:" + printNPvr());
				} else {
					editbox.setVisibility(View.VISIBLE);
					editbox.bringToFront();
					editbox.requestFocus();
					editbox.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// Blocks game touches until editing ends through an editor action or the back
					// key.
					touchEnable = false;
				}

				super.handleMessage(msg);
			}
		};

		// isShowMemory starts false and no code shown changes it, so this overlay and its
		// UpdateMemory thread only exist when that flag is switched on.
		if (isShowMemory) {
			textView_m = new TextView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			textView_m.setLayoutParams(params);
			textView_m.setId(1);
			textView_m.setTextColor(0xffff0000);
			textView_m.setTextSize(30);

			myLayout.addView(textView_m, params);

			textView2_m = new TextView(this);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW, 1);
			textView2_m.setLayoutParams(params2);

			textView2_m.setTextColor(0xffff0000);
			textView2_m.setTextSize(30);
			myLayout.addView(textView2_m, params2);

			am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			memoryInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memoryInfo);

			textView2_m.setText("本机最大内存："
					+ memoryKbToMb(memInfo.getmem_TOLAL()) + "M");

			// Starts the thread that posts message 1 every 2000 ms to refresh textView_m.
			new UpdateMemory().start();
		}
		acty = this;

		MessageCenter.getInstance().addObserver(1, handler);

	}

	/**
	 * Starts MyService on each resume and marks the app as in front; onPause clears that mark.
	 */
	protected void onResume() {
		Intent intent = new Intent(Ivasion.this, MyService.class);
		intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
		startService(intent);
		IsAppInFront(true);
		super.onResume();
	}

	/**
	 * Entry point for a purchase. It returns 0 without doing anything while another purchase is
	 * under way, otherwise it fills the order singleton, opens the SDK pay screen and returns 1.
	 * The outcome arrives later through mPayCallback and then mainHandler case 4.
	 */
	public static int startAlipayActivity(String subject, String body,
			String price, String tradeNo, String notify_url, String value_medal) {

		if (IsBuying) {
			return 0;
		}
		IsBuying = true;
		IsBuy_Ok = false;

		Log.e("startAlipayActivity", notify_url);

		PlatfomUserInfo order = PlatfomUserInfo.getInstance();
		// RMB单位为 分
		float price_f = new Float(price).floatValue();
		order.setMoneyAmount(String.valueOf((int) (100 * price_f)));

		order.setProductName(subject);
		// Throws NumberFormatException if value_medal is not an integer; IsBuying is already true
		// at that point.
		Medal_int = new Integer(value_medal).intValue();

		order.setNotifyUri(notify_url);
		order.setProductId(value_medal);
		order.setAppOrderId(tradeNo);
		order.setMedalNum(value_medal);

		// getPayIntent reads the order singleton, so every order field must be set before this
		// call.
		Intent payIntent = mIvasion.getPayIntent(true, true);
		payIntent.putExtra("function_code", 2);
		payIntent.putExtra("login_bg_transparent", false);
		Matrix.invokeActivity(mIvasion, payIntent, mIvasion.mPayCallback);

		return 1;
	}

	public static native void BuyMedal(int medal, int sus, String orderNum);

	/**
	 * The division is done on long before conversion, so the fraction is lost: 1536 KB gives 1.0.
	 */
	private double memoryKbToMb(long num) {
		return num / 1024;
	}

	public void IsAppInFront(boolean isInFriont) {
		MyService.IsAppFront = isInFriont;
	}

	/**
	 * Wraps the notification in a MyMessage and sends it as message 1 to the handler under
	 * MessageCenter key 0, which is not one of the keys this class registers. It always returns
	 * true.
	 */
	public static boolean createMsgAndSend(int notifyTag, long notifyTime,
			String notifyMessage) {

		MyMessage myobj = new MyMessage(notifyTag, notifyTime, notifyMessage);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = myobj;
		MessageCenter.getInstance().getObserver(0).sendMessage(msg);

		return true;
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onPause() {
		IsAppInFront(false);
		super.onPause();
	}

	/**
	 * Clears the open flag, removes the two handlers registered under keys 1 and 2, and cancels
	 * the token refresh timer so no tick reaches mainHandler.
	 */
	protected void onDestroy() {
		Log.d("Ivasion", "onDestroy");
		MyService.IsIvationisOpen = false;
		MessageCenter.getInstance().removeObserver(1);
		MessageCenter.getInstance().removeObserver(2);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

	public static native void reloadGame();

	/**
	 * Empties the notification list held by MyService and always reports success.
	 */
	public static boolean removeNotifyArray() {
		MyService.msgList.clear();
		return true;
	}

	public native void getNotifyArray();

	// Thread
	class UpdateMemory extends Thread {
		public void run() {
			while (true) {
				Message message = new Message();
				message.what = MESSAGE_IVASION_MENMORY;
				handler.sendMessage(message);

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static int test(String fileName) {
		return 1;
	}

	public native String printRgba32();

	public native String printRgba16();

	public native String printPvr();

	public native String printNPvr();

	public native void setEditBoxString(String str);

	public static void adjustWindowVertical(float detal_height) {
	}

	/**
	 * An empty Message has what 0, which the UI handler treats as a request to show the text box.
	 */
	public static void addEditBox() {
		Message msg = new Message();
		handler.sendMessage(msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the text box is open, back closes it and still sends the current text to native
		// code, the same as finishing with the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK && !touchEnable) {
			editbox.setVisibility(View.GONE);
			setEditBoxString(editbox.getText().toString());
			touchEnable = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While editing, touches go only to this activity's onTouchEvent and are reported as
		// handled, so the GL view does not receive them.
		if (touchEnable) {
			return super.dispatchTouchEvent(ev);
		} else {
			onTouchEvent(ev);
			return true;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key release counts. The first back release shows a toast and records the time;
		// a second within 2000 ms ends the process, for example releases at 10000 and 11500 ms.
		// The event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			long curTime = System.currentTimeMillis();
			if (curTime - m_exitCount < 2000) {
				System.exit(0);
			} else {
				m_exitCount = curTime;
				mGLView.requestFocus();
				mGLView.refreshDrawableState();
				Toast.makeText(this, "再按一次退出。。。", Toast.LENGTH_LONG).show();
			}

		}
		return super.dispatchKeyEvent(event);
	}

	// 需要购买页面完成后才能置为false , 即IsBuying
	protected static boolean IsBuying = false;
	protected static final String RESPONSE_TYPE_CODE = "code";

	private static final String AUTH_CODE = "code";
	/**
	 * Cleared whenever a login or account switch starts, and set once mainHandler case 1 receives
	 * a user reply whose qihoogetuser flag is 1.
	 */
	private static boolean bPlatformLoginFinshed = false;

	public native String getServerIP();

	public static boolean checkPlatformLoginFinshed() {
		return bPlatformLoginFinshed;
	}

	public static String getPlatformUserName() {
		Log.e("getPlatformUserName", PlatfomUserInfo.getInstance()
				.getQihooUserName());
		return PlatfomUserInfo.getInstance().getQihooUserName();
	}

	/**
	 * Returns the first five characters of the subscriber ID, or "" when the telephony service
	 * gives none.
	 */
	public static String getDeviceMccMnc() {
		TelephonyManager telManager = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sid = telManager.getSubscriberId();
		if (sid == null) {
			return "";
		}
		return sid.substring(0, 5);
	}

	/**
	 * Runs the update check on the UI thread because MyAutoUpdate is created with the activity; it
	 * returns true as soon as the task is posted, before the check runs.
	 */
	public static boolean updateVersion(String url) {
		System.err.println("updateVersion" + url);
		acty.runOnUiThread(new Runnable() {
			public void run() {
				MyAutoUpdate autoUpdate = new MyAutoUpdate(acty, url);
				autoUpdate.check();

			}
		});
		System.err.println("updateVersion2" + url);
		return true;
	}

	/**
	 * Handles the pay screen result. Error code 0 starts a server check of the order number, whose
	 * reply comes back as message 4. Any other code reports a failed purchase to native code at
	 * once and clears both purchase flags. Both paths show the SDK's error_msg as a toast.
	 */
	private IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				int errorCode = jsonRes.getInt("error_code");
				String errorMsg = jsonRes.getString("error_msg");
				if (0 == errorCode) {
					String order_sn = PlatfomUserInfo.getInstance()
							.getAppOrderId();
					String Url = getServerIP() + "/qihoocheck/";
					String urlBody = "order_sn=" + order_sn;
					// 请求，http请求，要放在另一个thread运行
					Log.e("refreshTokenTime", urlBody);
					// Interrupting the previous request is meant to stop it; only the newest
					// thread is kept in httpThread.
					if (httpThread != null) {
						httpThread.interrupt();
					}

					httpThread = new Thread(new Runnable() {
						public void run() {
							String strResult = null;
							try {
								strResult = readContentFromPost(Url, urlBody);
							} catch (ProtocolException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = 4;
							msg.obj = strResult;
							mainHandler.sendMessage(msg);
						}

					});
					httpThread.start();

				} else {
					// BuyMedal is native, so it is queued to run on the GL thread instead of being
					// called from this callback.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(
							new Runnable() {
								@Override
								public void run() {
									PlatfomUserInfo order = PlatfomUserInfo
											.getInstance();

									BuyMedal(Medal_int, 0,
											order.getAppOrderId());
								}
							});
					IsBuying = false;
					IsBuy_Ok = false;
				}
				Toast.makeText(Ivasion.this, errorMsg, Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends a GET to strurl plus "?" plus reqcontent and joins the response lines without line
	 * breaks. Any exception is printed and null is returned.
	 */
	public String executeGet(String strurl, String reqcontent) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		String uri = strurl + "?" + reqcontent;
		String strret = null;
		BufferedReader reader = null;
		try {
			request.setURI(new URI(uri));

			HttpResponse response = httpClient.execute(request);
			reader = new BufferedReader(new InputStreamReader(response
					.getEntity().getContent()));
			StringBuffer strbuffer = new StringBuffer("");
			String line = null;
			while ((line = reader.readLine()) != null) {
				strbuffer.append(line);
			}
			strret = strbuffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return strret;
	}

	/**
	 * 向网页地址发送参数并读取返回的内容
	 * 
	 * @param Url
	 *            网页地址
	 * @param nameandvalue
	 *            请求参数
	 * @return String 返回内容
	 * @throws ProtocolException
	 */
	public static String readContentFromPost(String Url, String nameandvalue)
			throws ProtocolException {

		Log.w("readContentFromPost", Url);

		URL postUrl = null;
		try {
			postUrl = new URL(Url);
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}

		// 打开连接
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) postUrl.openConnection();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// 设置是否输出
		connection.setDoOutput(true);
		// 设置是否读入
		connection.setDoInput(true);

		// 设置请求方法
		try {
			connection.setRequestMethod("GET");
		} catch (java.net.ProtocolException e1) {

			e1.printStackTrace();
		}

		// 设置此HttpURLConnection实例是否应该自动执行HTTP重定向
		HttpURLConnection.setFollowRedirects(true);
		connection.setInstanceFollowRedirects(true);
		// 设置传入参数的格式:请求参数应该是 name1=value1&name2=value2 的形式。
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");

		// 通过连接的输出流来发送参数
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(connection.getOutputStream());
		} catch (IOException e) {

			e.printStackTrace();
			return "";
		}
		try {
			out.writeBytes(nameandvalue);
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			out.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// 结束输出流
		try {
			out.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(connection
					.getInputStream()));
		} catch (IOException e) {

			e.printStackTrace();
			return "";
		}
		StringBuffer strbuffer = new StringBuffer("");
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				strbuffer.append(line);
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return strbuffer.toString();
	}

	private Thread httpThread;

	private String mAccessToken;

	/**
	 * Account switch results take the same path as login: pull out the authorization code and
	 * request the user info.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};
	/**
	 * Set by exChangePlatformAccount and consumed by mainHandler case 3, which reloads the game
	 * once after a successful token refresh.
	 */
	protected boolean mEXChangeAccount = false;
	private Timer mTimer = null;
	/**
	 * Time in epoch milliseconds when the access token is due; resetTokenRefreshTime replaces this
	 * starting value after each login or refresh.
	 */
	private long mTokenRefreshTime = 2120000000;

	/**
	 * Reloads the game through native code, marks the change, then opens the SDK switch-account
	 * screen; mAccountSwitchCallback continues the flow.
	 */
	public static void exChangePlatformAccount() {
		reloadGame();
		mIvasion.mEXChangeAccount = true;
		mIvasion.doSdkSwitchAccount(true, true);
	}

	private String mRefreshToken;
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.e("GetCode", "login result received");
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}
	};

	/**
	 * Creates mainHandler, registers it under key 2, and starts the SDK; login only starts from
	 * the init callback, once the SDK reports it is ready.
	 */
	protected void initQihoo() {

		mainHandler = new Handler() {
			public void handleMessage(Message msg) {
				Log.w("getMsg", "MsgWhat " + msg.what);
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonObject2 = new JSONObject();
				JSONObject qihoouser = null;
				String jsonString = null;

				switch (msg.what) {
				case 1:
					// The response has arrived, so the request thread is interrupted before the
					// reply is parsed.
					httpThread.interrupt();

					jsonString = (String) msg.obj;
					Log.d("qihoogetuser", "response received");
					try {
						jsonObject = new JSONObject(jsonString);
					} catch (JSONException e) {
						Log.w("refreshTokenRe", "JSONException");
						e.printStackTrace();
					}
					JSONObject qihoogetuser = jsonObject;
					int isSuc_qihoogetuser = 0;
					try {
						isSuc_qihoogetuser = qihoogetuser.getInt("qihoogetuser");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Only a reply whose qihoogetuser flag is 1 stores the user name, user ID and
					// tokens and marks login finished; any other reply leaves the login state
					// unchanged.
					if (1 == isSuc_qihoogetuser) {
						try {
							PlatfomUserInfo order = PlatfomUserInfo
									.getInstance();
							order.setQihooUserName(qihoogetuser.getJSONObject(
									"user").getString("name"));
							order.setQihooUserId(qihoogetuser.getJSONObject(
									"user").getString("id"));

							mAccessToken = qihoogetuser
									.getString("access_token");
							mRefreshToken = qihoogetuser
									.getString("refresh_token");
							// Refresh is planned 5 seconds before expiry: expires_in 3600
							// schedules the timer for 3595 s.
							final int refreshTokenRe = qihoogetuser
									.getInt("expires_in") - 5;
							resetTokenRefreshTime(refreshTokenRe);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						bPlatformLoginFinshed = true;
					}
					break;
				case 4: {
					httpThread.interrupt();

					jsonString = (String) msg.obj;
					Log.i("qihoocheck", jsonString);
					try {
						jsonObject = new JSONObject(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONObject qihoocheck = jsonObject;
					Log.d("qihoocheck", qihoocheck.toString());
					int isSuc_qihoocheck = 0;
					try {
						isSuc_qihoocheck = qihoocheck.getInt("qihoocheck");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// A confirmed order reports success to native code only while a purchase is
					// still marked in progress, then clears that mark. The queued task reads
					// IsBuy_Ok again when it runs on the GL thread.
					if (1 == isSuc_qihoocheck) {
						IsBuy_Ok = true;
						if (IsBuying) {
							Cocos2dxGLSurfaceView.getInstance().queueEvent(
									new Runnable() {
										@Override
										public void run() {
											Log.e("pay", "IsBuy_ok" + IsBuy_Ok);
											PlatfomUserInfo order = PlatfomUserInfo
													.getInstance();
											if (IsBuy_Ok) {
												BuyMedal(Medal_int, 1,
														order.getAppOrderId());
											} else {
												BuyMedal(Medal_int, 0,
														order.getAppOrderId());
											}
										}
									});
						}
						IsBuying = false;
					} else {
						IsBuy_Ok = false;
					}

					break;
				}
				case 2: {
					// A timer tick either starts a refresh or, if the due time has not arrived
					// yet, reschedules.
					checkTokenRefreshTime();
					break;
				}
				case 3: {
					httpThread.interrupt();
					jsonString = (String) msg.obj;
					Log.d("qihoorefreshuser", "response received");
					try {
						jsonObject2 = new JSONObject(jsonString);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					qihoouser = jsonObject2;
					int isSuc_qihoorefreshuser = 0;
					try {
						isSuc_qihoorefreshuser = qihoouser
								.getInt("qihoorefreshuser");
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Only a reply whose qihoorefreshuser flag is 1 stores the new tokens,
					// restarts the timer and, after an account change, reloads the game once.
					if (1 == isSuc_qihoorefreshuser) {
						try {

							mAccessToken = qihoouser.getString("access_token");
							mRefreshToken = qihoouser
									.getString("refresh_token");
							final int refreshTokenRe = qihoouser
									.getInt("expires_in") - 5;
							resetTokenRefreshTime(refreshTokenRe);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (mEXChangeAccount) {
							reloadGame();
							mEXChangeAccount = false;
						}

					}
					break;
				}

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		MessageCenter.getInstance().addObserver(2, mainHandler);

		Matrix.init(this, false, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.e("doSdkLogin-Pre", "Matrix.init");
				doSdkLogin(true, false);
			}
		});
	}

	/**
	 * Builds the SDK login screen intent, which asks for an authorization code as its response
	 * type.
	 */
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	protected void updateTokenRefreshHandler() {
		checkTokenRefreshTime();
	}

	/**
	 * If the due time has not yet arrived, resetTokenRefreshTime(0) makes now the due time and
	 * fires a tick at once, so the following check always starts a refresh.
	 */
	private void checkTokenRefreshTime() {
		if (System.currentTimeMillis() >= mTokenRefreshTime) {
			refreshTokenTime();
		} else {
			resetTokenRefreshTime(0);
		}
	}

	/**
	 * Stops the timer first so no tick fires during the request, then sends the stored refresh
	 * token; the reply comes back to mainHandler as message 3.
	 */
	private void refreshTokenTime() {

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		String Url = getServerIP() + "/qihoorefreshuser/";
		String urlBody = "refresh_token=" + mRefreshToken;

		Log.e("refreshTokenTime", Url);
		// 请求，http请求，要放在另一个thread运行
		if (httpThread != null) {
			httpThread.interrupt();
		}

		httpThread = new Thread(new Runnable() {
			public void run() {
				String strResult = null;
				try {
					strResult = readContentFromPost(Url, urlBody);
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 3;
				msg.obj = strResult;
				mainHandler.sendMessage(msg);
			}
		});
		httpThread.start();
	}

	/**
	 * Same pay flow as startAlipayActivity, but it skips the IsBuying guard and asks for a
	 * transparent background.
	 */
	private void doSdkPay(boolean isLandScape, boolean isFixed) {
		Intent payIntent = getPayIntent(isLandScape, isFixed);
		payIntent.putExtra("function_code", 2);
		payIntent.putExtra("login_bg_transparent", true);
		Matrix.invokeActivity(this, payIntent, mPayCallback);
	}

	/**
	 * mAccessToken is only set after a successful user reply or refresh, so before login finishes
	 * the bundle carries a null token.
	 */
	protected Intent getPayIntent(boolean isLandScape,
			boolean mIsHalfScreenEnable) {
		Bundle bundle = new Bundle();
		PlatfomUserInfo order = PlatfomUserInfo.getInstance();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", mAccessToken);

		bundle.putString("qihoo_user_id", order.getQihooUserId());
		bundle.putString("amount", order.getMoneyAmount());
		bundle.putString("rate", order.getExchangeRate());
		bundle.putString("product_name", order.getProductName());
		bundle.putString("product_id", order.getProductId());
		bundle.putString("notify_uri", order.getNotifyUri());

		bundle.putString("app_name", order.getAppName());
		bundle.putString("app_user_name", order.getAppUserName());
		bundle.putString("app_user_id", order.getAppUserId());
		bundle.putString("app_order_id", order.getAppOrderId());

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;

	}

	/**
	 * Clears the login flag before opening the switch screen, so checkPlatformLoginFinshed reports
	 * false until a new user reply arrives.
	 */
	protected void doSdkSwitchAccount(boolean isLandScape,
			boolean isBgTransparent) {
		bPlatformLoginFinshed = false;
		Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
	}

	private Intent getSwitchAccountIntent(boolean isLandScape,
			boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Called from the SDK init callback; it clears the login flag and opens the login screen,
	 * whose result goes to mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		Log.e("doSdkLogin", "3");
		bPlatformLoginFinshed = false;
		Intent intent = getLoginIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(this, intent, mLoginCallback);
	}

	/**
	 * 拿到授权码后向服务器请求用户信息
	 */
	private void onGotAuthorizationCode(String authorizationCode) {

		String Url = "http://" + getServerIP() + "/qihoogetuser/";
		String urlHead = Url.replace("http://http://", "http://");

		// A null authorization code is still sent here, as the text "code=null".
		String urlBody = "code=" + authorizationCode + "&scope=" + "basic";

		Log.e("onGotAuthorizationCode", urlHead);
		if (httpThread != null) {
			httpThread.interrupt();
		}

		httpThread = new Thread(new Runnable() {
			public void run() {

				String strResult = null;
				try {
					strResult = readContentFromPost(urlHead, urlBody);
				} catch (ProtocolException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = strResult;
				mainHandler.sendMessage(msg);
			}
		});
		httpThread.start();
	}

	/**
	 * Stores the due time in epoch milliseconds and replaces any running timer with one that posts
	 * message 2 after refreshTokenRe seconds; with 0 it fires at once.
	 */
	private void resetTokenRefreshTime(int refreshTokenRe) {
		Log.w("resetTokenRefreshTime", "resetTokenRefreshTime" + refreshTokenRe);
		mTokenRefreshTime = System.currentTimeMillis() + refreshTokenRe * 1000;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mainHandler.sendEmptyMessage(2);
			}
		}, refreshTokenRe * 1000);
	}

	/**
	 * 解析出调用token接口所需的参数：授权码
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				int errno = jsonObject.optInt("errno", -1);
				if (errno == 0) {
					jsonObject = jsonObject.optJSONObject("data");
					authorizationCode = jsonObject.optString(AUTH_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return authorizationCode;
	}

}
