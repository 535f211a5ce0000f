/*
 * Background service that polls the request-notification endpoint every 10 seconds for this
 * device's macid. Entries flagged isnotify 1 trigger notification id 1, which RequestAccepted
 * clears when opened. Each flagged accept id is then marked notified on the server, and the list
 * is cleared. The isRunning guard, the stop on network loss and the restart after other exceptions
 * work as in the alert service, but this service uses its own endpoints and ids.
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

public class RequestAcceptService extends Service implements
		IServicePath {

	public String responce;
	private boolean hasNewNotice = false;
	/**
	 * volatile because the polling thread sets it while lifecycle callbacks on the main thread
	 * read it.
	 */
	private volatile boolean isRunning = false;
	private Thread thread;
	/**
	 * Static, and replaced on every poll; it holds only the flagged accepts until they are
	 * reported.
	 */
	public static ArrayList<MemberInfo> list;

	@Override
	public IBinder onBind(Intent intent) {
		// The isRunning check keeps repeated starts or binds from spawning another polling thread
		// while one is marked running.
		if (!isRunning)
			getRequest();
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isRunning)
			getRequest();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (!isRunning)
			getRequest();
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		if (!isRunning)
			getRequest();
		super.onCreate();
	}

	private void getRequest() {
		isRunning = true;
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// keep polling until the network goes or the service is destroyed; after an error start over
				while (true) {
					try {
						while (Utility.isNetworkAvailable(RequestAcceptService.this)) {
							isRunning = true;
						 // The sleep comes first, so the first request goes out 10 seconds after
						 // start. An interrupt during the sleep ends the thread.
						 Thread.sleep(10000);

							String url = FOR_GOT_REQUEST_NOTIFICATION
									+ Profiler.macId;
							responce = HttpGetRequest.CreateRequest(url);
							list = getArrayListFromJson(responce);
							// Notify only when this poll found flagged entries. Each accept id is
							// then marked, and the flag and list are reset.
							if (list.size() > 0 && hasNewNotice) {
								showNotification();
								for (int i = 0; i < list.size(); i++) {
									String url1 = UPDATE_ISNOTIFY_REQUEST + list.get(i).getAcceptId();
									HttpGetRequest.CreateRequest(url1);
								}
								list.clear();
								hasNewNotice = false;
							}
						}
						// Network lost: the thread ends and notification id 1 is removed. A later
						// start or bind can launch polling again.
						isRunning = false;
						cancel();
						return;
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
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
		// The interrupt wakes the thread from its sleep, so it exits through the
		// InterruptedException handler.
		thread.interrupt();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void showNotification() {
		long[] vibraPattern = new long[] { 0, 500, 250, 500 };
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainController.class);
		intent.putExtra("requestOpen", "request");
		// Request code 1 keeps this PendingIntent apart from the alert service's, which uses 0, so
		// each carries its own extra.
		PendingIntent pIntent = PendingIntent.getActivity(this, 1, intent, 1);
		Notification mNotification = new NotificationCompat.Builder(this)
				.setContentTitle("Request Accept")
				.setContentText("Here's some one Accept Your Request!")
				.setSmallIcon(R.drawable.ic_laun).setContentIntent(pIntent)
				.setSound(soundUri).setVibrate(vibraPattern)
				.addAction(R.drawable.ic_launcher, "View", pIntent)
				.addAction(1, "Remind", pIntent).build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(1, mNotification);
	}

	public void cancel() {
		NotificationManager nMgr = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		nMgr.cancel(1);
	}

	/**
	 * Expects a top-level array, unlike the alert response. Only entries whose isnotify is "1"
	 * become MemberInfo items carrying accept_id. A malformed body returns whatever was parsed
	 * before the error.
	 */
	private ArrayList<MemberInfo> getArrayListFromJson(String res) {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		JSONArray jArray;
		try {
			jArray = new JSONArray(res);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				if (json_data.getString("isnotify").equals("1")) {
					
					hasNewNotice = true;
					MemberInfo memberInfo = new MemberInfo();
					memberInfo
							.setAcceptId(json_data.getString("accept_id"));
					memberInfo.setIsNotify(json_data.getString("isnotify"));
					User_List.add(memberInfo);
				}
			}
			return User_List;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return User_List;
	}
}
