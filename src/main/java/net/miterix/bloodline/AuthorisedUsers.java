/*
 * Lists the authorised users of type 2 linked to this device, Profiler.macId, and shows a profile
 * dialog for the one tapped. onCreate starts a worker thread that stores the server reply in
 * jsonString and posts message 0 or 1 to UiHandler. On the UI thread, UiHandler either reports
 * that no users were found or calls memberDialog to parse the reply and bind the list. Tapping a
 * row fills a full-screen dialog, computes the age from the birth date with findAge, and lets a
 * tap on the mobile number start a phone call.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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

public class AuthorisedUsers extends Activity implements IServicePath {

	private UiHandler			uiHandler;
	/**
	 * Empty until the worker thread stores the reply; UiHandler compares it with "[]" before
	 * parsing.
	 */
	private String				jsonString	= "";
	private ProgressDialog		progressDialogUi;
	private ListView			listViewMemberList;
	private TextView			totalList;
	/**
	 * Rebuilt on every row tap.
	 */
	private Dialog				dialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list_view);
		listViewMemberList = (ListView) this.findViewById(R.id.memlistview);
		totalList = (TextView) this.findViewById(R.id.total_member);
		uiHandler = new UiHandler();
		progressDialogUi = ProgressDialog.show(AuthorisedUsers.this, "", "Please Wait...", true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.example/BZ/index.php/api/getAuthorisedUsers/user_type/2/macid/" + Profiler.macId;
					jsonString = HttpGetRequest.CreateRequest(url);
					// jsonString is written before the message is posted, so case 0 reads the
					// current reply.
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}
			}
		});
		thread.start();
	}

	/**
	 * Expects a top-level JSON array. It is called on the UI thread, so on a parse error it can
	 * show a toast directly, then return whatever entries were parsed before the failure.
	 */
	private ArrayList<MemberInfo> getArrayListFromJson() {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		try {
			JSONArray jArray = new JSONArray(jsonString);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setMemberId(json_data.getString("id"));
				memberInfo.setMemberName(json_data.getString("name"));
				memberInfo.setMacId(json_data.getString("macid"));
				memberInfo.setGender(json_data.getString("gender"));
				memberInfo.setBloodgroup(json_data.getString("bloodgroup"));
				memberInfo.setDob(json_data.getString("birthdate"));
				memberInfo.setCity(json_data.getString("city"));
				memberInfo.setMobileNo(json_data.getString("mobileno"));
				memberInfo.setEmailID(json_data.getString("emailid"));
				memberInfo.setEncodeimage(Utility.StringToBitMap(json_data.getString("image")));
				User_List.add(memberInfo);
			}
			return User_List;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AuthorisedUsers.this, "Please Try Again", Toast.LENGTH_SHORT).show();
		}
		return User_List;
	}

	private void memberDialog() {
		final ArrayList<MemberInfo> list = getArrayListFromJson();
		totalList.setVisibility(View.VISIBLE);
		listViewMemberList.setVisibility(View.VISIBLE);
		// A reply that parses to nothing but is not exactly "[]" still reaches here and shows a
		// total of 0.
		totalList.setText("Total Authorised Users : " + list.size());
		MemberAdapter adapter = new MemberAdapter(this, R.layout.member_list_item, list);
		listViewMemberList.setAdapter(adapter);
		listViewMemberList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
				dialog = new Dialog(AuthorisedUsers.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialog.setContentView(R.layout.member_info);
				ImageView imageview = (ImageView) dialog.findViewById(R.id.profile_pic);
				TextView name = (TextView) dialog.findViewById(R.id.profile_name);
				TextView city = (TextView) dialog.findViewById(R.id.profile_location);
				TextView blg = (TextView) dialog.findViewById(R.id.profile_blood);
				TextView donation = (TextView) dialog.findViewById(R.id.txtnooffdonation);
				TextView receipt = (TextView) dialog.findViewById(R.id.txtnooffreceipt);
				TextView gender = (TextView) dialog.findViewById(R.id.txt_gender);
				TextView age = (TextView) dialog.findViewById(R.id.txt_age);
				TextView email = (TextView) dialog.findViewById(R.id.txt_email);
				TextView mobile = (TextView) dialog.findViewById(R.id.txt_mobile);
				imageview.setBackgroundResource(R.drawable.avtar);
				// arg2 is the row position, which indexes the same final list the adapter was
				// built from.
				final MemberInfo mif = list.get(arg2);
				name.setText(mif.getMemberName());
				name.setTextColor(Color.WHITE);
				name.setSelected(true);
				name.setSingleLine();
				name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				city.setText(mif.getCity());
				blg.setTextColor(Color.BLACK);
				blg.setText(mif.getBloodgroup());
				// Donation and receipt counts are always set to "0"; the reply carries no such
				// fields.
				donation.setText("0");
				receipt.setText("0");
				gender.setText(mif.getGender());
				age.setText(findAge(mif.getDob()));
				System.out.println("Complete.. ");
				email.setText(mif.getEmailID());
				mobile.setText(mif.getMobileNo());
				// The decoded bitmap may be null, in which case the default avatar is shown
				// instead.
				if (mif.getEncodeimage() != null) {
					imageview.setImageBitmap(mif.getEncodeimage());
				} else {
					imageview.setImageResource(R.drawable.avtar);
				}
				mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed number becomes a tel: URI; ACTION_CALL dials directly, which
						// Android allows only with the CALL_PHONE permission.
						String number = "tel:" + mif.getMobileNo().trim();
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
						startActivity(callIntent);
					}
				});
				dialog.show();
			}
		});

	}

	/**
	 * Parses "dd-M-yyyy", for example "15-8-1990", subtracts the birth year from the current year,
	 * and takes one off if this year's birthday has not come yet. If the current month is 3, month
	 * 8 has not come, so 1 is subtracted. An unparseable date returns "0".
	 */
	private String findAge(String date) {
		int age = 0;
		try {
			@SuppressWarnings("deprecation")
			Date date1 = new SimpleDateFormat("dd-M-yyyy").parse(date);
			Calendar dob = Calendar.getInstance();
			dob.setTime(date1);
			Calendar today = Calendar.getInstance();
			age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
			if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return age + "";
	}

	private class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					progressDialogUi.dismiss();
					// Only the exact text "[]" counts as no users; anything else is handed to
					// memberDialog.
					if (jsonString.equals("[]")) {
						totalList.setText("Authorised User Not Found");
					} else {
						memberDialog();
					}
					break;
				case 1 :
					// The progress dialog shown in onCreate is closed on both outcomes.
					progressDialogUi.dismiss();
					Toast.makeText(AuthorisedUsers.this, "Please Try Again", Toast.LENGTH_SHORT).show();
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
