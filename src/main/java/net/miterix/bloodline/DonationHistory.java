/*
 * Shows the current profile's summary taken from Profiler's static fields and fetches that
 * profile's donation history on a background thread. The worker thread stores the raw response in
 * jsonString and posts message 0 to UiHandler on success, or message 1 if anything throws.
 * UiHandler runs on the main thread. For message 0 it either shows a no-records toast or has
 * getArrayListFromJson turn the response into MemberInfo rows and bind them to the list view
 * through MemberAdapter. Back navigation hands control to MainController, which opens the Profiler
 * screen and resets the menu selection to row 0.
 */
package net.miterix.bloodline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.miterix.bloodline.modal.MemberInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DonationHistory extends Activity implements IServicePath,View.OnClickListener
{
	/**
	 * Written by the worker thread and read by UiHandler only after message 0. It starts empty, so
	 * the marker check never sees stale text before the first response.
	 */
	private String jsonString="";
	/**
	 * A Handler built with no arguments attaches to the looper of the thread that creates it.
	 * Because onCreate creates it, handleMessage runs on the main thread and may touch views and
	 * show toasts.
	 */
	private UiHandler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donationhistory);
		// Must be assigned before getDonationHistory starts the worker, because the worker posts
		// its result through uiHandler.
		uiHandler=new UiHandler();
		getDonationHistory();
	
		TextView pName=(TextView)findViewById(R.id.profile_name);
		TextView pLocation=(TextView)findViewById(R.id.profile_location);
		TextView PbloodGroup=(TextView)findViewById(R.id.profile_blood);
		TextView txtDonation=(TextView)findViewById(R.id.txtnooffdonation);
		TextView tReceipt=(TextView)findViewById(R.id.txtnooffreceipt);
		RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(this);
		
		// setSelected(true), single-line mode and MARQUEE ellipsizing work together so that a name
		// too long for the view scrolls instead of being cut off.
		pName.setText(Profiler.name);
		pName.setTextColor(Color.WHITE);
		pName.setSelected(true);
		pName.setSingleLine();
		pName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		pLocation.setText(Profiler.location);
		PbloodGroup.setTextColor(Color.BLACK);
		PbloodGroup.setText(Profiler.blGroup);

		txtDonation.setText(Profiler.tDonation);
		tReceipt.setText(Profiler.ttlReceipt);
		ImageView imageView=(ImageView)findViewById(R.id.profile_pic);
		// TextUtils.isEmpty is true for both null and a zero-length string. In either case the
		// bundled avatar drawable is shown; otherwise the stored string is converted to a bitmap
		// by Utility.StringToBitMap.
		if(!TextUtils.isEmpty(Profiler.image))
		{
			imageView.setImageBitmap(Utility.StringToBitMap(Profiler.image));
		}
		else
		{
			imageView.setImageResource(R.drawable.avtar);
		}
	} 
	@Override
	public void onBackPressed() 
	{	
		// Back does not finish this activity through super. MainController shows the Profiler
		// screen, RowIndexPosition is set to 0, and the menu adapter is refreshed so the
		// highlighted row matches.
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition=0;
		MainController.adapter.notifyDataSetChanged();
	}
	/**
	 * Android does not allow network I/O on the main thread, so the request runs on a new Thread.
	 * The endpoint gets "macid/" plus Profiler.macId appended, so the server returns the history
	 * for that identifier.
	 */
	private void getDonationHistory()
	{
			new Thread
			(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							StringBuilder inputURL=new StringBuilder();
							inputURL.append("http://donorapp.example/BZ/index.php/api/donation_hisory/");
							inputURL.append("macid/");
							inputURL.append(Profiler.macId);
							jsonString=HttpGetRequest.CreateRequest(inputURL.toString());
							// Message codes shared with UiHandler: 0 means a response string was
							// stored in jsonString, 1 means the request threw.
							uiHandler.sendEmptyMessage(0);
						} 
						catch (Exception e)
						{
							e.printStackTrace();
							uiHandler.sendEmptyMessage(1);
						}
					}
				}
			).start();
	}
	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					// The server reports an empty history with this phrase in the body. Any other
					// body, including one that is not JSON, goes to the parser, which handles
					// failure with its own toast.
					if(jsonString.contains("No Records Found"))
					{
						Toast.makeText(DonationHistory.this, "No Records Found", Toast.LENGTH_SHORT).show();
					}
					else
					{
						getArrayListFromJson();
					}
					break;
				case 1:
					Toast.makeText(DonationHistory.this, "Please Try Again", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
	
	/**
	 * Parses jsonString as a JSON array and builds one MemberInfo per element. getString throws
	 * JSONException if any listed key is missing, so one bad element stops the loop. The catch
	 * then shows a retry toast, and the list view is never bound. The returned list holds whatever
	 * elements were added before the exception.
	 */
	private ArrayList<MemberInfo>  getArrayListFromJson()
	{
		ArrayList<MemberInfo>  User_List = new ArrayList<MemberInfo>();
		try
		{
			JSONArray jArray = new JSONArray(jsonString);
			for (int i = 0; i < jArray.length(); i++)
			{
			    JSONObject json_data = jArray.getJSONObject(i);
			    
			    MemberInfo memberInfo=new MemberInfo();
			    memberInfo.setMemberId(json_data.getString("id"));
			    memberInfo.setMemberName(json_data.getString("name"));
			    memberInfo.setPassWord(json_data.getString("password"));
			    memberInfo.setMacId(json_data.getString("macid"));
			    memberInfo.setGender(json_data.getString("gender"));
			    memberInfo.setBloodgroup(json_data.getString("bloodgroup"));
			    memberInfo.setDob(json_data.getString("birthdate"));
			    memberInfo.setCity(json_data.getString("city"));
			    memberInfo.setPincode(json_data.getString("pincode"));
			    memberInfo.setMobileNo(json_data.getString("mobileno"));
			    memberInfo.setEmailID(json_data.getString("emailid"));
			    memberInfo.setBlood_rank(json_data.getString("blood_rank"));
			    memberInfo.setRating(json_data.getString("rating"));
			    
			    memberInfo.setTotalDonetion(json_data.getString("total_donetion"));
			    memberInfo.setTotal_receipt(json_data.getString("total_receipt"));
			    memberInfo.setDonnerInYourLocation(json_data.getString("deners_in_ypur_location"));

			    User_List.add(memberInfo);
			}
			// The adapter is created only after every element has parsed, so the list view is
			// either filled with all rows or left as it was.
			MemberAdapter adapter=new MemberAdapter(this, R.layout.member_list_item, User_List);
    		ListView listView=(ListView)findViewById(R.id.btnbroadcastrequest);
    		listView.setAdapter(adapter);
		}
		catch(Exception e)
		{
		   e.printStackTrace();
		   Toast.makeText(DonationHistory.this, "Please Try Again", Toast.LENGTH_SHORT).show();
		}   
		return User_List;
	}
	@Override
	public void onClick(View v)
	{
		
		// Clicks on the main layout arrive here. No view id has a case, so they take no action.
		switch(v.getId())
		{  
			default:

				break;
		}
	}
}
