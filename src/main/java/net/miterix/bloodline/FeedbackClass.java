/*
 * Collects free-text feedback and sends it, together with the profile's macId, as path segments of
 * a GET request made on a background thread. Empty input is refused before any thread starts. The
 * worker posts message 0 or 1 to UiHandler on the main thread. On success the screen shows a
 * thanks toast and returns to the Profiler screen through MainController, the same way the back
 * key does.
 */
package net.miterix.bloodline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;

public class FeedbackClass extends Activity implements IServicePath,View.OnClickListener
{
	private String jsonString="";
	private UiHandler uiHandler;
	/**
	 * Read once on the main thread for the empty check and again inside the worker thread when the
	 * URL is built.
	 */
	private TextView msgBox; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		uiHandler=new UiHandler();
		
		msgBox=(TextView)findViewById(R.id.feedback_box); 
		
		RelativeLayout mainLayout=(RelativeLayout)findViewById(R.id.main_layout);
		Button submit=(Button)findViewById(R.id.submit);
		mainLayout.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	@Override
	public void onBackPressed() 
	{	
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition=0;
		MainController.adapter.notifyDataSetChanged();
	}
	private void sendFeedback()
	{
		
		// Only zero-length text is refused, so a message of only spaces still gets sent.
		if(msgBox.getText().toString().length()==0)
		{
			msgBox.requestFocus();
			Toast.makeText(this, "Please enter text",Toast.LENGTH_SHORT).show();
		}
		else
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
							// URLEncoder with UTF-8 keeps spaces, slashes and non-ASCII characters
							// from breaking the URL path. For example, "a b/c" becomes "a+b%2Fc".
							String fedbackTxt=URLEncoder.encode(msgBox.getText().toString(), "UTF-8");
							StringBuilder inputURL=new StringBuilder();
							inputURL.append("http://donorapp.example/BZ/index.php/api/sendfeedback/");
							inputURL.append("macid/");
							inputURL.append(Profiler.macId);
							inputURL.append("/massge/");
							inputURL.append(fedbackTxt);
							jsonString=HttpGetRequest.CreateRequest(inputURL.toString());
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
					
					// The server uses this phrase to report failure. Any other response body
					// counts as a successful send.
					if(jsonString.contains("No Records Found"))
					{
						Toast.makeText(FeedbackClass.this, "Your FeedBack Not send", Toast.LENGTH_SHORT).show();  
					}
					else
					{
						Toast.makeText(FeedbackClass.this, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
						msgBox.setHint("Feedback Massage");
						// Same navigation as onBackPressed, so after a successful send the user
						// lands on the Profiler screen with menu row 0 selected.
						MainController.closeMenuAndStartIntent(Profiler.class.toString());
						MainController.RowIndexPosition=0;
						MainController.adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					Toast.makeText(FeedbackClass.this, "Your FeedBack Not send", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the submit button has a case. Clicks on the main layout fall through without
		// action.
		switch(v.getId())
		{
			case R.id.submit: 
				sendFeedback();
				break;
		}
	} 
}
