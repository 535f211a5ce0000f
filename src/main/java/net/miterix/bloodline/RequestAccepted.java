/*
 * Shows the accepted blood requests for this device's user. onCreate clears notification id 1,
 * shows a blocking progress dialog, starts a background fetch and fills the profile header from
 * Profiler's static fields. The fetch thread stores the raw body in jsonString and posts message 0
 * (finished) or 1 (threw) to UiHandler. UiHandler is created on the main thread, so parsing and
 * list binding happen there. Tapping a row opens a full-screen dialog with that member's details,
 * and its mobile number starts a phone call.
 */
package net.miterix.bloodline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.miterix.bloodline.modal.MemberInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestAccepted extends Activity implements IServicePath, OnClickListener {

	private ProgressDialog progressDialogUi;
	private ListView listView;
	/**
	 * Raw response body. The fetch thread writes it before posting message 0, and the main thread
	 * reads it only after that message arrives.
	 */
	private String jsonString = "";
	private UiHandler uiHandler;
	private TextView totalList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requestaccept);
		uiHandler = new UiHandler();
		NotificationManager nMgr = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		// Id 1 is the id RequestAcceptService posts its notification with, so opening this screen
		// removes that notification.
		nMgr.cancel(1);
		progressDialogUi = ProgressDialog.show(RequestAccepted.this, "",
				"Please Wait...", true);
		// The fetch starts before listView and totalList are looked up below. This works because
		// the result message is queued to this same main thread and cannot be handled until
		// onCreate returns.
		getAcceptedRequests();
		TextView pName = (TextView) findViewById(R.id.profile_name);
		TextView pLocation = (TextView) findViewById(R.id.profile_location);
		TextView PbloodGroup = (TextView) findViewById(R.id.profile_blood);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		totalList = (TextView) findViewById(R.id.total_member);
		listView = (ListView) findViewById(R.id.btnbroadcastrequest);
		ImageView imageView = (ImageView) findViewById(R.id.profile_pic);
		mainLayout.setOnClickListener(this);
		pName.setText(Profiler.name);
		pName.setTextColor(Color.WHITE);
		pName.setSelected(true);
		pName.setSingleLine();
		pName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		pLocation.setText(Profiler.location);
		PbloodGroup.setTextColor(Color.BLACK);
		PbloodGroup.setText(Profiler.blGroup);
		// The profile image is kept as an encoded string. With none set, the bundled avatar is
		// shown instead.
		if (!TextUtils.isEmpty(Profiler.image))
			imageView.setImageBitmap(Utility.StringToBitMap(Profiler.image));
		else
			imageView.setImageResource(R.drawable.avtar);
	}

	@Override
	public void onBackPressed() {
		// Back does not finish this activity directly. It asks MainController for the Profiler
		// screen, then resets the shared row index and refreshes MainController's adapter.
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition = 0;
		MainController.adapter.notifyDataSetChanged();
	}

	private void getAcceptedRequests() {
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The endpoint constant ends before the parameter name, so the "macid/"
					// segment and the value of Profiler.macId are both appended here.
					String url = GOT_ALL_ACCEPTED_REQUEST + "macid/"
							+ Profiler.macId;
					jsonString = HttpGetRequest.CreateRequest(url);
					// Message 0 is sent whatever the body holds. Error bodies are told apart
					// later, in UiHandler.
					uiHandler.sendEmptyMessage(0);
					progressDialogUi.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					progressDialogUi.dismiss();
					// Any exception, from building the URL or from the request, ends in message 1
					// and a "try again" toast.
					uiHandler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	/**
	 * Parses jsonString as a top-level array, one MemberInfo per element, reading every listed key
	 * as a string and decoding the image string to a bitmap at parse time. A missing key or a
	 * non-array body throws; the exception is caught and the entries parsed so far are returned.
	 * The result can therefore be partial or empty, but it is never null. The method also binds
	 * its result to listView.
	 */
	private ArrayList<MemberInfo> getArrayListFromJson() {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		try {
			JSONArray jArray = new JSONArray(jsonString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setAcceptId(jsonObject.getString("accept_id"));
				memberInfo.setMemberId(jsonObject.getString("id"));
				memberInfo.setMemberName(jsonObject.getString("name"));
				memberInfo.setMacId(jsonObject.getString("macid"));
				memberInfo.setGender(jsonObject.getString("gender"));
				memberInfo.setBloodgroup(jsonObject.getString("bloodgroup"));
				memberInfo.setDob(jsonObject.getString("birthdate"));
				memberInfo.setMobileNo(jsonObject.getString("mobileno"));
				memberInfo.setEmailID(jsonObject.getString("emailid"));
				memberInfo.setCity(jsonObject.getString("city"));
				memberInfo.setEncodeimage(Utility.StringToBitMap(jsonObject
						.getString("image")));
				User_List.add(memberInfo);
			}
			MemberAdapter  adapter = new MemberAdapter(RequestAccepted.this,R.layout.member_list_item,User_List);
			listView.setAdapter(adapter);
			return User_List;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return User_List;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// what 0 means the fetch finished and 1 means it threw.
			switch (msg.what) {
			case 0:
				// "No data" is detected by a plain substring test for an iserror value of 1. It
				// matches only that exact spacing: {"iserror":1} matches, but {"iserror": 1} does
				// not.
				if (jsonString.contains("\"iserror\":1")) {
					totalList.setText("Request Not Found");
					progressDialogUi.dismiss();
				} else {
					memberDialog();
				}
				break;
			case 1:
				Toast.makeText(RequestAccepted.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Builds the list from jsonString, shows the count and binds the adapter. With an empty list
	 * the ListView is not made visible, and only a toast is shown.
	 */
	private void memberDialog() {
		final ArrayList<MemberInfo> list = getArrayListFromJson();
		if (list.size() != 0) {
			totalList.setText("Total Accepted Request : " + list.size());
			listView.setVisibility(View.VISIBLE);
			MemberAdapter adapter = new MemberAdapter(RequestAccepted.this,
					R.layout.member_list_item, list);
			listView.setAdapter(adapter);
			System.out.println("on item click >>");
			// The listener captures the final list the adapter was built from, so position maps
			// straight to the tapped MemberInfo.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Dialog dialog = new Dialog(RequestAccepted.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialog.setContentView(R.layout.request_member_info);
					ImageView imageview = (ImageView) dialog
							.findViewById(R.id.profile_pic);
					TextView city = (TextView) dialog
							.findViewById(R.id.profile_location);
					TextView name = (TextView) dialog
							.findViewById(R.id.profile_name);
					TextView blg = (TextView) dialog
							.findViewById(R.id.profile_blood);
					TextView gender = (TextView) dialog
							.findViewById(R.id.txt_gender);
					TextView age = (TextView) dialog.findViewById(R.id.txt_age);
					TextView email = (TextView) dialog
							.findViewById(R.id.txt_email);
					TextView mobile = (TextView) dialog
							.findViewById(R.id.txt_mobile);
					final MemberInfo mif = list.get(position);
					name.setText(mif.getMemberName());
					blg.setTextColor(Color.BLACK);
					blg.setText(mif.getBloodgroup());
					city.setText(mif.getCity());
					gender.setText(mif.getGender());
					// findAge derives the age from the stored birth-date string; if that string
					// cannot be parsed, the dialog shows 0.
					age.setText(findAge(mif.getDob()));
					email.setText(mif.getEmailID());
					mobile.setText(mif.getMobileNo());
					if (mif.getEncodeimage() != null)
						imageview.setImageBitmap(mif.getEncodeimage());
					else
						imageview.setImageResource(R.drawable.avtar);
					mobile.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Trimmed so stray whitespace from the server does not end up in the
							// tel: URI. ACTION_CALL places the call directly rather than opening
							// the dialer, and it needs the CALL_PHONE permission.
							String number = "tel:" + mif.getMobileNo().trim();
							Intent callIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse(number));
							startActivity(callIntent);
						}
					});
					dialog.show();
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "There is No Data",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Parses a dash-separated day, month, year string (pattern dd-M-yyyy) and returns the whole
	 * years completed, as text. An unparseable date is logged, and the method returns "0".
	 */
	private String findAge(String date) {
		int age = 0;
		try {
			Date date1 = new SimpleDateFormat("dd-M-yyyy").parse(date);
			Calendar dob = Calendar.getInstance();
			dob.setTime(date1);
			Calendar today = Calendar.getInstance();
			age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
			// Subtract one when this year's birthday is still ahead. Example: birth on day 20 of
			// month 8 in year Y, checked on day 10 of month 3 in year Y+34. The year difference is
			// 34, and month 3 comes before month 8, so the result is 33.
			if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return String.valueOf(age);
	}
}
