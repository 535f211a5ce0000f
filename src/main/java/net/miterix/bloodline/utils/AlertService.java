/*
 * Background service that polls the alert-notification endpoint every 10 seconds for this device's
 * macid. When the response holds entries flagged isnotify 1, it posts notification id 0, then
 * calls the mark-notified endpoint once for each alert id and clears the list. Each lifecycle
 * entry point starts the polling thread only while isRunning is false. The thread ends when the
 * network is unavailable (removing the notification) or when onDestroy interrupts it; after any
 * other exception it re-enters its loop.
 */
package net.miterix.bloodline.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

import net.miterix.bloodline.MainController;
import net.miterix.bloodline.Profiler;
import net.miterix.bloodline.R;
import net.miterix.bloodline.modal.MemberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertService extends Service implements IServicePath {

	public String responce;
	private boolean hasNewNotice = false;
	/**
	 * volatile because the polling thread sets it while lifecycle callbacks on the main thread
	 * read it.
	 */
	private volatile boolean isRunning = false;
	private Thread thread;

	/**
	 * Static, and replaced on every poll, so it holds only the latest poll's flagged alerts until
	 * they are reported and cleared.
	 */
	public static ArrayList<MemberInfo> list;

	@Override
	public IBinder onBind(Intent intent) {
		// The isRunning check keeps repeated starts or binds from spawning another polling thread
		// while one is marked running.
		if (!isRunning)
			getAlert();
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning)
			getAlert();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (!isRunning)
			getAlert();
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		if (!isRunning)
			getAlert();
		super.onCreate();
	}

	private void getAlert() {
		isRunning = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// keep polling until the network goes or the service is destroyed; after an error start over
				while (true) {
					try {
						while (Utility.isNetworkAvailable(AlertService.this)) {
							isRunning = true;
						 // The sleep comes first, so the first request goes out 10 seconds after
						 // the thread starts. An interrupt during the sleep ends the thread
						 // through the InterruptedException handler.
						 Thread.sleep(10000);

							String url = FOR_GOT_ALERT_NOTIFICATION
									+ Profiler.macId;
							responce = HttpGetRequest.CreateRequest(url);
							list = getArrayListFromJson(responce);
							// A notification goes out only when this poll's list has entries and
							// the parser has set hasNewNotice. After every listed alert id is
							// marked, both are reset.
							if (list.size() > 0 && hasNewNotice) {
								showNotification();
								for (int i = 0; i < list.size(); i++) {
									String url1 = UPDATE_ISNOTIFY_ALERT + list.get(i).getAlertId();
									HttpGetRequest.CreateRequest(url1);
								}
								list.clear();
								hasNewNotice = false;
							}
						}
						// Network lost: the thread ends and the alert notification is removed.
						// isRunning is false again, so a later start or bind launches a new
						// thread.
						isRunning = false;
						cancel();
						return;
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// Other failures, such as a request error or a null body, are logged, and
						// the outer loop goes back to the network check.
						isRunning = false;
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}

	@Override
	public void onDestroy() {
		// Interrupting the thread wakes it from its sleep, so it exits through the
		// InterruptedException path.
		thread.interrupt();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {
		// Vibration pattern in milliseconds: wait 0, vibrate 500, pause 250, vibrate 500.
		long[] vibraPattern = new long[] { 0, 500, 250, 500 };
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainController.class);
		intent.putExtra("alertOpen", "alert");
		// Request code 0 and notification id 0 keep this separate from RequestAcceptService, which
		// uses 1 for both.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		Notification mNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Alerts From Blood Zone")
				.setContentText("Here's some one request for blood!")
				.setSmallIcon(R.drawable.ic_laun).setContentIntent(pIntent)
				.setSound(soundUri).setVibrate(vibraPattern)
				.addAction(R.drawable.ic_launcher, "View", pIntent)
				.addAction(0, "Remind", pIntent).build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(0, mNotification);
	}

	public void cancel() {
		NotificationManager nMgr = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		nMgr.cancel(0);
	}

	/**
	 * Expects an object whose success key holds an array. Only entries with isnotify equal to "1"
	 * become MemberInfo items carrying the alert id. A body without the text success yields an
	 * empty list, and a JSON error returns whatever was collected before it.
	 */
	private ArrayList<MemberInfo> getArrayListFromJson(String res) {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		JSONArray jArray;
		boolean contains = res.contains("success");
		try {
			if (contains) {
				JSONObject jsonObject = new JSONObject(res);
				jArray = jsonObject.getJSONArray("success");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject json_data = jArray.getJSONObject(i);
					if (json_data.getString("isnotify").equals("1")) {
						hasNewNotice = true;
						MemberInfo memberInfo = new MemberInfo();
						memberInfo.setAlertId(json_data.getString("aid"));
						memberInfo.setIsNotify(json_data.getString("isnotify"));
						User_List.add(memberInfo);
					}
				}
				return User_List;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return User_List;
	}
}
