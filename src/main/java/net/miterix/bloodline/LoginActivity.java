/*
 * Confirms a mobile number with a one-time code. A tap checks for ten characters, then verifyUser
 * asks the server on a worker thread whether "091" plus the number is registered. If it is,
 * sendVerificationCode makes a six-digit code and sends it through an SMS gateway request on
 * another worker thread. The static setLogin later receives a code, shows it, and on a match saves
 * the id to preferences and opens MainController.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.SecureRandom;

import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;

/*****************************************************************************************
 * Login Activity 
 * Verifies the user's mobile number with a code sent via SMS.	
 *****************************************************************************************/
public class LoginActivity extends Activity implements IServicePath,View.OnClickListener {
	private static Button submitButton;
	/**
	 * Set in onCreate and used by the static setLogin for preferences, toasts and starting the
	 * next screen; it refers to the most recent instance.
	 */
	private static LoginActivity activity;
	private static EditText mobileEditText,passCodeEditText;
	/**
	 * Code from the latest sendVerificationCode call. It is null until one has run, and then
	 * setLogin's comparison fails.
	 */
	private static String veryCode;
	private static ProgressDialog progressDialogUi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		activity=this;
		mobileEditText=(EditText)findViewById(R.id.txtbloodunit);
		 Intent intent = getIntent();
	        // A number passed in the "no" extra prefills the field; null or empty leaves only the
	        // hint.
	        String rec=intent.getStringExtra("no");
	        if(rec==null||rec.equals("")){
	        	mobileEditText.setHint(R.string.mobno);
	        }
	        else
	         	{
	        		mobileEditText.setText(rec);
	             }
		passCodeEditText=(EditText)findViewById(R.id.txtpasscode);
		submitButton=(Button)findViewById(R.id.btnsubmit);
		submitButton.setText("Get Verification Code");
		passCodeEditText.setVisibility(View.GONE);
		submitButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnsubmit:
			// Only the length is checked here.
			if(mobileEditText.getText().toString().length()!=10)
			{
				mobileEditText.requestFocus();
				Toast.makeText(LoginActivity.this, "Please enter Mobile Number", Toast.LENGTH_SHORT).show();  
			}
			else{
				verifyUser( mobileEditText.getText().toString());
			}
			
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
			finish();
	}
	/*****************************************************************************************
	 * @function verifyUser
	 * @param mNumber
	 * @access public
	 * @description Checks whether the mobile number is registered, then sends the SMS code
	 ******************************************************************************************/

	public void verifyUser(final String mNumber) {
		// The dialog stays up through both network steps. Each failure path dismisses it, and
		// after a successful send it is left for setLogin to dismiss.
		progressDialogUi=ProgressDialog.show(
				LoginActivity.this, "", "Please wait while getting Code via SMS...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
				
					String link = "http://bloodapi.example/BZ/index.php/api/checkUser/macid/091"
							+ mNumber;
					String res = HttpGetRequest.CreateRequest(link);
					if (res.contains("\"isuser\":1")) {
						runOnUiThread(new Runnable() {
							public void run() {
			            		 // Already on the UI thread here; sendVerificationCode starts its
			            		 // own worker thread for the SMS request.
			            		 sendVerificationCode(mNumber);
			            		
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable() {
							public void run() {
									Toast.makeText(LoginActivity.this, "Mobile number not registered", Toast.LENGTH_LONG).show();
									mobileEditText.setClickable(true);
									progressDialogUi.dismiss();
					        }
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
								progressDialogUi.dismiss();
								mobileEditText.setClickable(true);
								Toast.makeText(LoginActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();
					        }
						});
				}
			}
		}).start();
		
	}		
	
	public void sendVerificationCode(final String mNumber) {
		new Thread(new Runnable() {
			public void run() {
				try {
					    SecureRandom r = new SecureRandom();
					  // nextInt(900000) returns 0 to 899999, so the sum is always six digits from
					  // 100000 to 999999; for example, a draw of 42 gives "100042".
					  veryCode= Integer.toString((100000 + r.nextInt(900000))); 
					String link = "http://203.0.113.5/SendSMS/sendmsg.php?uname=YOUR_SMS_USER&pass=YOUR_SMS_PASSWORD&send=YOUR_SENDER_ID&dest="+mNumber+"&msg=your%20verification%20code%20of%20bloodzone%20is%20"+veryCode;
					
					// Only the rejection case is handled; any other reply is taken as sent, and
					// the dialog stays open.
					String res = HttpGetRequest.CreateRequest(link);
					// a response ending in <br> means the SMS gateway rejected the request
					if (res.endsWith("<br>")) {	
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(LoginActivity.this, "SMS Gaytway close try after some time", Toast.LENGTH_LONG).show();
								mobileEditText.setClickable(true);
								progressDialogUi.dismiss();
							 
                              }
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
								progressDialogUi.dismiss();
								mobileEditText.setClickable(true);
								Toast.makeText(LoginActivity.this, "SMS Gaytway close try after some time", Toast.LENGTH_LONG).show();
					        }
						});
				}

			}
		}).start();
	}
    /**
     * Static, so it reads only static state. It must run after onCreate and after a code has been
     * sent, and since it touches views it belongs on the UI thread.
     */
    public static void setLogin(String code)
    {
    	passCodeEditText.setVisibility(View.VISIBLE);
    	submitButton.setText("Code verifying... ");
    	passCodeEditText.setText(code);
    	progressDialogUi.dismiss();
    	 if(passCodeEditText.getText().toString().equals(veryCode))
    	 {
    		 SharedPreferences shared = activity.getSharedPreferences("BloodLineSetting",
    				 Context.MODE_PRIVATE);
    		 SharedPreferences.Editor editor = shared.edit();
    		 // The stored value is the same "091"-prefixed id that verifyUser sent to checkUser,
    		 // so LandingActivity queries that id on the next launch.
    		 editor.putString("ISSET", "091"+mobileEditText.getText().toString());
    		 // commit writes synchronously, so the value is saved before MainController opens.
    		 editor.commit();
    		 Intent myIntent = new Intent();
    		 myIntent.setComponent(new ComponentName(activity,MainController.class));
             activity.startActivity(myIntent);
             activity.finish();
    	 }
    	 else
    	 {
    		 Toast.makeText(activity, "Login failed", Toast.LENGTH_SHORT).show();
    	 }
    }
}
