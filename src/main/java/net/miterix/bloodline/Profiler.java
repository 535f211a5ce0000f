/*
 * Loads the member's profile from a web service on a background thread and shows it on screen. The
 * id saved under "ISSET" in shared preferences is appended to the profile URL. The worker thread
 * parses the JSON reply into static fields and posts message 0 to UiHandler, or message 1 on any
 * failure. UiHandler runs on the main thread: it copies those fields into the views or shows a
 * retry toast, and it dismisses the progress dialog opened in onCreate. The buttons hand
 * navigation to MainController, which starts another screen and records the highlighted menu row.
 */
package net.miterix.bloodline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.miterix.bloodline.utils.Constants;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONObject;

public class Profiler extends Activity implements View.OnClickListener,
		IServicePath {
	public static String the_string_response;

	/**
	 * The worker thread in getProfiler writes these and UiHandler reads them; being static, they
	 * keep the last loaded profile across instances of this activity.
	 */
	public static String macId, gender, name, blGroup, location,
			donerInLocation, ttlReceipt, tDonation, image, disId, cityId,
			areaId, mobile;
	public static String totalCount;
	public static boolean isSet = false;
	public static Bitmap userImage = null;
	private UiHandler uiHandler;
	protected static boolean isupload = false;
	protected static boolean isAuthorised = false;
	private ProgressDialog progressDialogUi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiler);
		// It is built on the main thread, so the Handler binds to the main looper and
		// handleMessage may safely touch views.
		uiHandler = new UiHandler();

		// If the preference is missing, the default empty string leaves the request URL ending in
		// "macid/".
		macId = getSharedPreferences("BloodLineSetting", MODE_PRIVATE).getString(
				"ISSET", "");
		// The dialog is shown before the request starts so that either reply from UiHandler can
		// dismiss it.
		progressDialogUi = ProgressDialog.show(Profiler.this, "",
				"Please Wait...", true);
		getProfiler();

		ImageButton feedback = (ImageButton) findViewById(R.id.btn_feedback);
		feedback.setOnClickListener(this);

		ImageButton blooddonetonhistory = (ImageButton) findViewById(R.id.btn_blood_doneton_history);
		blooddonetonhistory.setOnClickListener(this);

		ImageButton donernearme = (ImageButton) findViewById(R.id.btn_doner_near_me);
		donernearme.setOnClickListener(this);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_blood_doneton_history: {
			MainController
					.closeMenuAndStartIntent(DonationHistory.class.toString());
			MainController.RowIndexPosition = 5;

		}
			break;
		case R.id.btn_feedback: {
			MainController.closeMenuAndStartIntent(FeedbackClass.class
					.toString());
			MainController.RowIndexPosition = 6;
		}
			break;
		case R.id.btn_doner_near_me: {

			MainController
					.closeMenuAndStartIntent(MemberLookup.class.toString());
			MainController.RowIndexPosition = 7;
		}
			break;

		default:
			break;
		}
		// This runs for every click, including the main layout that falls to default, so the menu
		// list redraws with the current RowIndexPosition.
		MainController.adapter.notifyDataSetChanged();
	}

	private void getProfiler() {

		new Thread(new Runnable() {

			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				try {
					String url = "http://service.example/BZ/index.php/api/profile/macid/"
							+ macId;
					// Any failure in the request, in parsing or in a missing key (getString
					// throws) jumps to the catch; fields assigned before the failure keep their
					// new values.
					String responce = HttpGetRequest.CreateRequest(url);
					JSONObject jsonObj = HttpGetRequest
							.getJSONObjectFromResponce(responce);
					Profiler.name = jsonObj.getString("name");
					Profiler.blGroup = jsonObj.getString("bloodgroup");
					Profiler.location = jsonObj.getString("city");
					// The label is added here, so the stored value is display text and not a bare
					// count.
					Profiler.donerInLocation = "Donors nearby you : "
							+ jsonObj.getString("deners_in_your_location");
					Profiler.ttlReceipt = jsonObj.getString("total_receipt");
					Profiler.tDonation = jsonObj.getString("total_donetion");
					Profiler.gender = jsonObj.getString("gender");
					Profiler.disId = jsonObj.getString("dis_id");
					Profiler.cityId = jsonObj.getString("city_id");
					Profiler.areaId = jsonObj.getString("area_id");
					Profiler.mobile = jsonObj.getString("mobileno");
					// The user type goes into the shared Constants holder instead of this class.
					Constants.USER_TYPE = jsonObj.getString("user_type");
					Profiler.image = jsonObj.getString("image");
					// Message 0 is sent only after every field is assigned, so the handler never
					// sees a half-filled profile.
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	@Override
	protected void onResume() {

		// onResume also runs right after onCreate, so the profile is fetched again each time the
		// screen returns to the foreground.
		getProfiler();

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The back press goes to the parent activity first, and then this activity handles it too.
		getParent().onBackPressed();
		super.onBackPressed();
	}

	/**
	 * Shows the loaded profile data on the UI thread.
	 */
	@SuppressLint({ "HandlerLeak", "CutPasteId" })
	class UiHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {

				TextView pName = (TextView) findViewById(R.id.profile_name);
				TextView pLocation = (TextView) findViewById(R.id.profile_location);
				TextView PbloodGrupe = (TextView) findViewById(R.id.profile_blood);
				TextView txtDonation = (TextView) findViewById(R.id.txtnooffdonation);
				TextView tReceipt = (TextView) findViewById(R.id.txtnooffreceipt);
				PbloodGrupe.setTextColor(Color.BLACK);
				pName.setText(name);
				pName.setTextColor(Color.WHITE);
				// Marquee scrolling of the single-line name only runs while the view is selected.
				pName.setSelected(true);
				pName.setSingleLine();
				pName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				pLocation.setText(location);
				PbloodGrupe.setText(blGroup);
				txtDonation.setText(tDonation);
				tReceipt.setText(ttlReceipt);
				ImageView profile_pic = (ImageView) findViewById(R.id.profile_pic);
				// A blank image field shows the bundled avatar; otherwise Utility.StringToBitMap
				// turns the string into a bitmap.
				if(!image.equals("")){
					profile_pic.setImageBitmap(Utility.StringToBitMap(image));
				}else{
					profile_pic.setImageResource(R.drawable.avtar);
				}
				progressDialogUi.dismiss();
			}
				break;
			case 1:
				progressDialogUi.dismiss();
				Toast.makeText(Profiler.this, "Please Try Again", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
