/*
 * Shows the blood-donation alerts addressed to this device, whose id is Profiler.macId, and lets
 * the user accept or ignore each one. getAlert runs the server request on a worker thread and
 * stores the reply in jsonString. It then posts message 0 or 1 to UiHandler, which builds the list
 * on the UI thread through memberDialog. Tapping a row opens a full-screen dialog whose accept and
 * ignore buttons each start another worker request. Results come back through runOnUiThread, and a
 * success fetches the list again and hands navigation back to MainController.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.miterix.bloodline.modal.MemberInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class Alerts extends Activity implements IServicePath {

	/**
	 * Created in onCreate on the UI thread, so its handleMessage runs there; what 0 means the
	 * fetch returned and 1 means it threw.
	 */
	private UiHandler uiHandler;
	/**
	 * Raw reply of the last getAlert call, written on the worker thread and read only after
	 * message 0 arrives; until then it is empty.
	 */
	private String jsonString = "";
	private ProgressDialog progressDialogUi;
	private ListView listViewMemberList;
	private TextView totalList;
	private Dialog dialog;
	/**
	 * Remains null until a non-empty list has been shown, which is why UiHandler checks it before
	 * clearing.
	 */
	private MemberAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_view);
		uiHandler = new UiHandler();
		// Clear the pending alert notification
		NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(0);
		// Dismissed either by UiHandler case 0 or in the worker's catch block.
		progressDialogUi = ProgressDialog.show(Alerts.this, "", "Please Wait...", true);
		getAlert();
	}

	/**
	 * Also called again after a successful accept or ignore, so each call re-reads the whole alert
	 * list and refreshes the count label.
	 */
	private void getAlert() {

		totalList = (TextView) findViewById(R.id.total_member);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.example/BZ/index.php/api/getAlert/macid/" + Profiler.macId;
					// Blocking call, kept off the UI thread; jsonString is assigned before the
					// message is sent so the handler sees the new reply.
					jsonString = HttpGetRequest.CreateRequest(url);
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the progress dialog is closed here, and message 1 only shows a
					// retry toast.
					progressDialogUi.dismiss();
					uiHandler.sendEmptyMessage(1);
				}

			}
		});
		thread.start();
	}

	/**
	 * Expects an object with a "success" array. If an entry lacks a key or the JSON is bad, the
	 * catch returns the entries parsed so far; for example, if the third entry has no "aid", two
	 * items come back. A reply without "success" yields an empty list.
	 */
	private ArrayList<MemberInfo> getArrayListFromJson() {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONArray jArray = root.getJSONArray("success");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setAlertId(json_data.getString("aid"));
				memberInfo.setBroadcastId(json_data.getString("bid"));
				memberInfo.setBloodgroup(json_data.getString("bloodgroup"));
				memberInfo.setNoOfUnit(json_data.getString("noofunits"));
				memberInfo.setMemberName(json_data.getString("requestname"));
				memberInfo.setDob(json_data.getString("birthdate"));
				memberInfo.setMacId(json_data.getString("requestmacid"));
				memberInfo.setRequestName(json_data.getString("requestname"));
				memberInfo.setArea(json_data.getString("area"));
				memberInfo.setCity(json_data.getString("area"));
				// The image string is turned into a Bitmap by Utility.StringToBitMap.
				memberInfo.setEncodeimage(Utility.StringToBitMap(json_data.getString("image")));
				User_List.add(memberInfo);
			}
			return User_List;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return User_List;
	}

	/**
	 * Runs on the UI thread from UiHandler; list is final so the click listener indexes the same
	 * list the adapter shows.
	 */
	private void memberDialog() {
		final ArrayList<MemberInfo> list = getArrayListFromJson();
		listViewMemberList = (ListView) findViewById(R.id.memlistview);
		listViewMemberList.setVisibility(View.VISIBLE);
		// The label is set before the empty check, so an empty reply still shows a count of 0. The
		// early return leaves any previous adapter attached, and UiHandler clears it when the
		// reply carries iserror 1.
		totalList.setText("Total Number of Alerts : " + list.size());
		if (list.size() == 0) {
			return;
		}

		adapter = new MemberAdapter(this, R.layout.member_list_item, list);
		adapter.notifyDataSetChanged();
		listViewMemberList.setAdapter(adapter);
		listViewMemberList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A fresh dialog is built per tap and kept in a field so the accept and ignore
				// success paths can dismiss it.
				dialog = new Dialog(Alerts.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.alerts);
				ImageButton accept = (ImageButton) dialog.findViewById(R.id.butaccept);
				ImageButton ignore = (ImageButton) dialog.findViewById(R.id.butignore);
				// arg2 is the tapped row position, which matches the order of list because the
				// adapter was built from it.
				final MemberInfo mif = list.get(arg2);
				TextView msg = (TextView) dialog.findViewById(R.id.editname);
				msg.setText("Hello Mr/Ms." + Profiler.name);
				msg.append("\n Mr/Ms." + mif.getMemberName() + " From " + mif.getCity());
				msg.append("\n requested you to donate " + mif.getNoOfUnit());
				msg.append("\n unit of " + mif.getBloodgroup() + "ve blood urgently.");
				accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This per-click progress dialog is dismissed on every outcome path below.
						final ProgressDialog progDialog = ProgressDialog.show(Alerts.this, "", "Please Wait", true);
						// Shared by the unrecognised-reply branch and the exception branch.
						final Runnable notAccepted = new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Alerts.this, "Request Does Not Accepted", Toast.LENGTH_SHORT).show();
								progDialog.dismiss();
							}
						};
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The request carries this device's id, the requester's id,
									// the broadcast id and the alert id.
									String url = "http://api.example/BZ/index.php/api/request_accepted/userid/" + Profiler.macId + "/broadcast_user_id/"
											+ mif.getMacId() + "/broadcast_id/" + mif.getBroadcastId() + "/status/accept/alert_id/"
											+ mif.getAlertId();
									String userRespo = HttpGetRequest.CreateRequest(url);
									// The reply is classified by substring tests in order, and the
									// first match wins: iserror 0 is success, iserror 1 or any
									// "error" key is already accepted, and anything else is not
									// accepted.
									if (userRespo.contains("\"iserror\":0")) {
										Alerts.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Alerts.this, "Request Accepted..", Toast.LENGTH_SHORT).show();
												progDialog.dismiss();
												dialog.dismiss();
												// Success refreshes the alert list, then asks
												// MainController to show the Profiler screen with
												// menu row 0 selected.
												getAlert();
												MainController.closeMenuAndStartIntent(Profiler.class.toString());
												MainController.RowIndexPosition = 0;
												MainController.adapter.notifyDataSetChanged();
											}
										});
									} else if (userRespo.contains("\"iserror\":1")) {
										Alerts.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Alerts.this, "Request Allready Accepted", Toast.LENGTH_SHORT).show();
												progDialog.dismiss();
											}
										});

									} else if (userRespo.contains("\"error\"")) {
										Alerts.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Alerts.this, "Request already accepted", Toast.LENGTH_SHORT).show();
												progDialog.dismiss();
											}
										});

									} else {
										Alerts.this.runOnUiThread(notAccepted);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Alerts.this.runOnUiThread(notAccepted);
								}
							}
						});
						thread.start();

					}
				});
				ignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ProgressDialog progDialog = ProgressDialog.show(Alerts.this, "", "Please Wait...", true);
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Ignoring deletes the alert by id; success is recognised only
									// by the text "Alert Ignore" in the reply.
									String url = "http://api.example/BZ/index.php/api/deleteAlert/alertid/" + mif.getAlertId();
									String userRespo = HttpGetRequest.CreateRequest(url);
									if (userRespo.contains("Alert Ignore")) {
										Alerts.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Alerts.this, "Alert ignore", Toast.LENGTH_SHORT).show();
												progDialog.dismiss();
												dialog.dismiss();
												getAlert();
												MainController.closeMenuAndStartIntent(Profiler.class.toString());
												MainController.RowIndexPosition = 0;
												MainController.adapter.notifyDataSetChanged();
											}
										});
									} else {
										Alerts.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(Alerts.this, "Alert Can not ignore", Toast.LENGTH_SHORT).show();
												progDialog.dismiss();
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									Alerts.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(Alerts.this, "Alert Can not ignore", Toast.LENGTH_SHORT).show();
											progDialog.dismiss();
										}
									});
								}
							}
						});
						thread.start();
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * Case 0 builds the list first and then, if the reply holds iserror 1, overwrites the count
	 * label and empties any existing adapter. The order matters because memberDialog would
	 * otherwise leave "Total Number of Alerts : 0" showing.
	 */
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					progressDialogUi.dismiss();
					memberDialog();
					if (jsonString.contains("\"iserror\":1")) {
						totalList.setText("No Alert Found");
						if (adapter != null) {
							adapter.clear();
						}
					}
					break;
				case 1 :
					// The progress dialog was already dismissed in the worker's catch, so only the
					// toast is needed.
					Toast.makeText(Alerts.this, "Please Try Again", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition = 0;
		MainController.adapter.notifyDataSetChanged();
	}
}
