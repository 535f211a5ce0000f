/*
 * Decides where the app goes at launch. onCreate starts the alert service and reads "ISSET" from
 * the "BloodLineSetting" preferences. With no network it shows a toast and closes; with no stored
 * value it opens RegisterActivity. Otherwise verifyUser asks the server on a background thread
 * whether that id is a user, then opens MainController after a short pause or falls back to
 * RegisterActivity. Every branch finishes this activity.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import net.miterix.bloodline.utils.AlertService;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

/*****************************************************************************************
 * Landing Activity 
 * Starts the alert service, checks the network and the stored user, 
 * then opens the sign-up screen or the main screen. 	
 *****************************************************************************************/
public class LandingActivity extends Activity implements IServicePath{
	
	 /**
	  * Id read from preferences in onCreate. LoginActivity.setLogin stores it as "091" followed by
	  * the ten-digit mobile number, and verifyUser builds its request URL from this field.
	  */
	 private String savedMacId;

     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing);
		Intent in = new Intent();
		in.setComponent(new ComponentName(this, AlertService.class));
	    startService(in);
	    SharedPreferences shared = getSharedPreferences("BloodLineSetting",
				 Context.MODE_PRIVATE);
	    // An empty default means no user has logged in on this device yet, which sends the user to
	    // registration below.
	    savedMacId = shared.getString("ISSET", "");
          if (!Utility.isNetworkAvailable(LandingActivity.this))
			{
				Toast.makeText(
						getApplicationContext(),
						"There is No Network..",
						Toast.LENGTH_SHORT).show();
				finish();
				
			}
			else 
            if (savedMacId.equals("")){
            	Intent i = new Intent();
				i.setComponent(new ComponentName(
					LandingActivity.this, RegisterActivity.class));
				startActivity(i);
				finish();
            }
			else
			{
				verifyUser(savedMacId);
				
			}
		    
               
	}
     
     /**
      * Back is ignored so the user cannot leave while the network check or server call decides the
      * next screen.
      */
     @Override
 	public void onBackPressed() {
 	}
 	/*****************************************************************************************
 	 * @function verifyUser
 	 * @param mNumber
 	 * @access public
 	 * @description Checks with the server whether the stored user exists
 	 ******************************************************************************************/

 	public void verifyUser(final String mNumber) {
 		new Thread(new Runnable() {
 			public void run() {
				try {
					
					String link = "http://bloodapi.example/BZ/index.php/api/checkUser/macid/"
							+savedMacId;
					
					// Runs on the worker thread so the request does not block the UI; any
					// exception goes to the catch block below.
					String res = HttpGetRequest.CreateRequest(link);
					// A plain substring test on the raw reply text, so "isuser":0, or spacing
					// around the colon, takes the registration branch.
					if (res.contains("\"isuser\":1")) {
						runOnUiThread(new Runnable() {
							public void run() {

								// Created inside runOnUiThread because a CountDownTimer delivers
								// its callbacks through the looper of the thread that creates it.
								// onFinish fires after 1500 ms, and the ticks every 5 ms do
								// nothing.
								CountDownTimer waitTimerForBoot = new CountDownTimer(
										1500, 5) {
									public void onTick(long millisUntilFinished) {
									}

									public void onFinish() {
										Intent myIntent = new Intent();
										myIntent.setComponent(new ComponentName(
												LandingActivity.this,
												MainController.class));
										startActivity(myIntent);
										finish();
									}
								};
								waitTimerForBoot.start();
							}
						});
					}
					else
					{
						runOnUiThread(new Runnable() {
							public void run() {
								Intent i = new Intent();
								i.setComponent(new ComponentName(
									LandingActivity.this, RegisterActivity.class));
								startActivity(i);
								finish();
						    }
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_SHORT).show();
							finish();
						}
					});
				}
			}
		}).start();
 		
 	}		
}
