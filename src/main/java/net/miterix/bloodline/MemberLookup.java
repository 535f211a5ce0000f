/*
 * Searches members by blood group and a chained district, city and area location. On start it
 * loads districts on a worker thread. Picking a district loads its cities, and picking a city
 * loads its areas; each load parses a JSON array into PlaceInfo objects plus a name list headed by
 * a hint, then attaches the adapter on the UI thread. Selection listeners store positions and ids
 * in fields, which the search button checks before getMember fetches matches. UiHandler then shows
 * the results through MemberAdapter. A single progressDialogUi field is shown before each request
 * and dismissed when it ends.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.miterix.bloodline.modal.MemberInfo;
import net.miterix.bloodline.modal.PlaceInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberLookup extends Activity implements IServicePath 
{
	private Spinner bloodSpin,district,city,area;
	private TextView totalList;
	private Button button;
	private ListView listViewMemberList;
	private ProgressDialog progressDialogUi;
	private RelativeLayout relative;
	private LinearLayout layout;

	private UiHandler uiHandler;
	private String jsonString="";
	/**
	 * Selected spinner positions. Position 0 is always the hint row, which the search button
	 * treats as nothing chosen.
	 */
	int bloodgroupPosition,cityPosition,areaPosition,districtPosition;
	
	/**
	 * Each PlaceInfo list runs parallel to its name list, offset by one for the hint. The name at
	 * spinner position p belongs to the PlaceInfo at p-1.
	 */
	List<PlaceInfo> disList;
	private List<String> cityList;
	private List<String> districtList;
	private List<String> areaList;
	
	private List<PlaceInfo> ctList;
	List<PlaceInfo> aList;
	// Spinner adapter
	ArrayAdapter<String> areaAdapter;
	ArrayAdapter<String> cityAdapter;
	ArrayAdapter<String> disAdapter;
	// City, District and Area id...
	private String cityId,disId,areaId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberlookup);

        bloodSpin = (Spinner)findViewById(R.id.bloodgroupspin);
        
        totalList = (TextView)findViewById(R.id.total_member);
        totalList.setVisibility(View.GONE);
        relative = (RelativeLayout)findViewById(R.id.relativeSerch);
        
        layout = (LinearLayout)findViewById(R.id.ll1);
        layout.setVisibility(View.GONE);
        
        listViewMemberList = (ListView)findViewById(R.id.memlistview);
        listViewMemberList.setVisibility(View.GONE);
       
        uiHandler = new UiHandler();
        String[] values = getResources().getStringArray(R.array.bloodname);
        
        // Entry 0 of the blood group array serves as a hint. In the drop-down it becomes a
        // zero-height hidden TextView so it cannot be picked, yet the closed spinner still shows
        // it at first.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values) {
	    	@Override
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
	    		View v;
    			if (position == 0) {
    				// Hide the hint row in the drop-down
    				TextView tv = new TextView(getContext());
    				tv.setHeight(0);
    				tv.setVisibility(View.GONE);
    				v=tv;
    			} else {
    				v= super.getDropDownView(position, null, parent);
    			}
    			
    			parent.setVerticalScrollBarEnabled(false);
    			return v;
            }
	    };
	    
	    bloodSpin.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        bloodSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				
				// Reads the position from the spinner itself; this is the same value as arg2.
				bloodgroupPosition = bloodSpin.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
	    });
        districtList = new ArrayList<String>();

		district = (Spinner) findViewById(R.id.districtspin);
		
		cityList = new ArrayList<String>();
		city = (Spinner) findViewById(R.id.cityspin);
		
		areaList = new ArrayList<String>();
		area = (Spinner) findViewById(R.id.areaspin);
		
		// Districts load only when a network is present. Otherwise the district spinner gets no
		// adapter and districtPosition stays 0, so a search stops at the district prompt.
		if(Utility.isNetworkAvailable(MemberLookup.this))
		{
			progressDialogUi = ProgressDialog.show(MemberLookup.this, "","Pleas Wait...", true);
			  callDistrict();
		}
		else
        {
        	Toast.makeText(getApplicationContext(), "There is No Network..", Toast.LENGTH_SHORT).show();
        }
        
        button = (Button)findViewById(R.id.btnsearch);
        
        button.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The checks run in order: blood group, district, city, area. Only the first unset
				// one gets focus and a toast.
				if(bloodgroupPosition==0)
				{
					bloodSpin.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select Bloodgroup", Toast.LENGTH_LONG).show();
				}
				else if(districtPosition==0)
				{
					district.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select District", Toast.LENGTH_LONG).show();
				}
				else if(cityPosition==0)
				{
					city.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select City", Toast.LENGTH_LONG).show();
				}
				else if(areaPosition==0)
				{
					area.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select Area", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Sends the blood group's display text together with the ids stored by the
					// location listeners.
					getMember(bloodSpin.getSelectedItem().toString(),disId,cityId,areaId);
					progressDialogUi = ProgressDialog.show(MemberLookup.this, "", "Pleas Wait...", true);
				}					
			}
		});
    }
    
    private void callDistrict() 
	{
		new Thread(new Runnable() {
			public void run() {
				try 
				{
					final String url = "http://donor-registry.example/BZ/index.php/api/getDistrict";
					// The raw response must parse as a JSON array; anything else throws into the
					// catch below, which dismisses the dialog and leaves the district spinner
					// unset.
					final String responce = HttpGetRequest.CreateRequest(url);
					final JSONArray jarray = new JSONArray(responce);
					
							disList = new ArrayList<PlaceInfo>();
								for (int i = 0; i < jarray.length(); i++) 
								{
									JSONObject c = jarray.getJSONObject(i);
									PlaceInfo placeInfo = new PlaceInfo();
									placeInfo.setDistrictId(c.getString("dis_id"));
									placeInfo.setDistrict(c.getString("district"));
									disList.add(placeInfo);
									// Names are appended in step with disList, so before the hint
									// is inserted, index i matches in both lists.
									districtList.add(disList.get(i).getDistrict());
								}
							// Inserting the hint shifts every name down by one, which is why the
							// listener subtracts 1 before reading disList.
							districtList.add(0, "Select District");
							
							// The adapter is built on the worker thread but attached inside
							// runOnUiThread, because views may only be changed on the UI thread.
							disAdapter = new ArrayAdapter<String>(MemberLookup.this,android.R.layout.simple_spinner_item,districtList)
							{
								@Override
					            public View getDropDownView(int position, View convertView,ViewGroup parent) 
								{
									View v;
					    			if (position == 0) {
					    				TextView tv = new TextView(getContext());
					    				tv.setHeight(0);
					    				tv.setVisibility(View.GONE);
					    				v=tv;
					    			} else {
					    				v= super.getDropDownView(position, null, parent);
					    			}
					    			parent.setVerticalScrollBarEnabled(false);
					    			return v;
					            }
								};
							disAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									district.setAdapter(disAdapter);
									progressDialogUi.dismiss();
									
									// The listener is attached only after the adapter, so
									// selection events see a populated disList.
									district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

											@Override
											public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
											{
												districtPosition = district.getSelectedItemPosition();
												int index = arg0.getSelectedItemPosition();
												
												// The hint row disables the city spinner and starts
												// no request.
												if(index==0)
													city.setEnabled(false);
												else
												{
													city.setEnabled(true);
													// District Id...
													index=index-1;
													disId = disList.get(index).getDistrictId();
													if(Utility.isNetworkAvailable(MemberLookup.this))
													{
														// Both lists are emptied before the new city
														// request, so old entries are gone while the request
														// runs.
														cityList.clear();
														areaList.clear();
														// City Call..
														callCity(disId);
													}
													else
													{
														Toast.makeText(getApplicationContext(), "There is No Network..", Toast.LENGTH_SHORT).show();
													}													
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> arg0) {}	
									});
								}
							});
					
				}catch (Exception e) {
					progressDialogUi.dismiss();
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void callCity(final String distId) 
	{
		// Replaces the shared dialog reference; the worker's UI step or catch block dismisses this
		// newer dialog.
		progressDialogUi = ProgressDialog.show(MemberLookup.this, "","Pleas Wait...", true);
		
		new Thread(new Runnable() {
			public void run() {
				try 
				{
					final String url = "http://donor-registry.example/BZ/index.php/api/getCity/districtid/"+distId;
					final String responce = HttpGetRequest.CreateRequest(url);
					final JSONArray jarray = new JSONArray(responce);
					
					ctList = new ArrayList<PlaceInfo>();
					// A new list object is created, so the new adapter does not share storage with
					// the list cleared by the district listener.
					cityList = new ArrayList<String>();
								for (int i = 0; i < jarray.length(); i++) 
								{
									JSONObject c = jarray.getJSONObject(i);
									PlaceInfo placeInfo = new PlaceInfo();
									placeInfo.setCityId(c.getString("city_id"));
									placeInfo.setCity(c.getString("city"));
									ctList.add(placeInfo);
									
									cityList.add(ctList.get(i).getCity());
								}
							cityList.add(0, "Select City");
							
							cityAdapter = new ArrayAdapter<String>(MemberLookup.this,android.R.layout.simple_spinner_item,cityList)
							{
								@Override
								public View getDropDownView(int position,View convertView, ViewGroup parent)
								{
									View v;
									if (position == 0) {
										TextView tv = new TextView(getContext());
										tv.setHeight(0);
										tv.setVisibility(View.GONE);
										v = tv;
									} else {
										v = super.getDropDownView(position, null,
												parent);
									}
									parent.setVerticalScrollBarEnabled(false);
									return v;
								}
							};
								cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									city.setAdapter(cityAdapter);
									progressDialogUi.dismiss();
									
									city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
											{

												@Override
												public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
												{
													cityPosition = city.getSelectedItemPosition();
													int index = arg0.getSelectedItemPosition();
													
													if(index==0)
													{
														 // Picking the hint nulls cityId and still calls
														 // callArea. String concatenation turns the null into
														 // "null" in the request path, and the area spinner
														 // is disabled.
														 cityId = null;
														 callArea(cityId);
														area.setEnabled(false);
													}
													else
													{
														area.setEnabled(true);
														// City Id...
														index=index-1;
														// Same offset as for districts: spinner position n
														// reads ctList entry n-1.
														cityId = ctList.get(index).getCityId();
														if(Utility.isNetworkAvailable(MemberLookup.this))
														{
															areaList.clear();
															// Runs only when a network is present; otherwise the
															// area list keeps its previous contents and only a
															// toast appears.
															callArea(cityId);
														}
														else
														{
															Toast.makeText(getApplicationContext(), "There is No Network..", Toast.LENGTH_SHORT).show();
														}														
													}
												}

												@Override
												public void onNothingSelected(AdapterView<?> arg0) {}	
										});
								}
							});
					
				}catch (Exception e) 
				{
					progressDialogUi.dismiss();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void callArea(final String cityId)
	{
		progressDialogUi = ProgressDialog.show(MemberLookup.this, "","Pleas Wait...", true);
		
		new Thread(new Runnable() 
		{
			public void run() {
				try 
				{
					final String url = "http://donor-registry.example/BZ/index.php/api/getArea/cityid/"+cityId;
					final String responce = HttpGetRequest.CreateRequest(url);
					final JSONArray jarray = new JSONArray(responce);
					
							aList = new ArrayList<PlaceInfo>();
							areaList = new ArrayList<String>();
								for (int i = 0; i < jarray.length(); i++) 
								{
									JSONObject c = jarray.getJSONObject(i);
									PlaceInfo placeInfo = new PlaceInfo();
									placeInfo.setAreaId(c.getString("area_id"));
									placeInfo.setArea(c.getString("area"));
									aList.add(placeInfo);
									
									areaList.add(aList.get(i).getArea());
								}
							areaList.add(0, "Select Area");
							
							areaAdapter = new ArrayAdapter<String>(MemberLookup.this,android.R.layout.simple_spinner_item,areaList)
							{
								@Override
								public View getDropDownView(int position,View convertView, ViewGroup parent)
								{
									View v;
									if (position == 0) {
										TextView tv = new TextView(getContext());
										tv.setHeight(0);
										tv.setVisibility(View.GONE);
										v = tv;
									} else {
										v = super.getDropDownView(position, null,
												parent);
									}
									parent.setVerticalScrollBarEnabled(false);
									return v;
								}
							};
							
							areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							runOnUiThread(new Runnable() 
							{
								public void run() 
								{
									area.setAdapter(areaAdapter);
									progressDialogUi.dismiss();
									
									area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
									{
											@Override
											public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
											{
												areaPosition = area.getSelectedItemPosition();
												int index = arg0.getSelectedItemPosition();
												
												// Picking the hint leaves areaId unchanged, but
												// areaPosition is 0, so the search is still blocked.
												if(index!=0)
												{
													area.setEnabled(true);
													index = index-1;
													// Area Id...
													areaId = aList.get(index).getAreaId();
								
												}
											}

											@Override
											public void onNothingSelected(AdapterView<?> arg0) {}	
									});
								}
							});
					
				}catch (Exception e) 
				{
					progressDialogUi.dismiss();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Makes the search controls visible again each time the screen returns to the foreground.
	    button.setVisibility(View.VISIBLE);
		district.setVisibility(View.VISIBLE);
		city.setVisibility(View.VISIBLE);
		area.setVisibility(View.VISIBLE);
	    bloodSpin.setVisibility(View.VISIBLE);
	}
    
	private void getMember(final String bloodGroup,final String disId,final String cityId,final String areaId) 
	{
		new Thread(new Runnable() {
			public void run() {
				try {
					
					// Builds the request path from the blood group text, Profiler.macId and the
					// three stored ids, joined as they are without encoding.
					String url = "http://donor-registry.example/BZ/index.php/api/getMemberLookUpUsers/bloodgroup/"
																			+bloodGroup+
	 																"/macid/"+Profiler.macId+
																	"/districtid/"+disId+
																	"/cityid/" 
																	+cityId+"/areaid/"+areaId;
					
					// jsonString is written on the worker thread and read by the handler only
					// after the message sent next. Message 0 means a response arrived; message 1
					// means the request threw.
					jsonString =	HttpGetRequest.CreateRequest(url);
					
					uiHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may change views.
     */
    private class UiHandler extends Handler 
    {
    	@Override
		public void handleMessage(Message msg)
    	{
    		switch(msg.what) 
    		{
    			case 0:progressDialogUi.dismiss();
    					
    					// A response ending in this text is taken to mean no matching members; no
    					// parsing is tried.
    					if(jsonString.endsWith("Response = null"))
    					{
    						Toast.makeText(MemberLookup.this, "No Member Found",Toast.LENGTH_SHORT).show();
						}
    					else
    					{
    						// Hides the search form before memberDialog shows the result list in
    						// its place.
    						relative.setVisibility(View.GONE);
    						memberDialog();
    					}
    					break;
    			case 1:progressDialogUi.dismiss();
    					Toast.makeText(MemberLookup.this, "Please Try Again",Toast.LENGTH_SHORT).show();
    					break;
    		}
        }

    };
    
    private void memberDialog() 
    {
    	// The list may be partial or empty if parsing failed; the total shown is whatever was
    	// parsed.
    	ArrayList<MemberInfo> list = getArrayListFromJson();
    	
    	layout.setVisibility(View.VISIBLE);
    	listViewMemberList.setVisibility(View.VISIBLE);
    	totalList.setVisibility(View.VISIBLE);	
    	totalList.setText("Total Members : "+list.size());
    	MemberAdapter adapter = new MemberAdapter(this, R.layout.member_list_item,list);
    	listViewMemberList.setAdapter(adapter);
	}
    
	private ArrayList<MemberInfo> getArrayListFromJson() {
		ArrayList<MemberInfo> User_List = new ArrayList<MemberInfo>();
		try {
			// getString throws on any missing key. The catch ends the loop, keeps the members
			// already added and shows a toast, so the caller still gets a list.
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
				// The image field is a string that Utility.StringToBitMap turns into the bitmap
				// MemberAdapter shows.
				memberInfo.setEncodeimage(Utility.StringToBitMap(json_data.getString("image")));
	
				User_List.add(memberInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MemberLookup.this, "Please Try Again",Toast.LENGTH_SHORT).show();
		}
		return User_List;
	}
	
	@Override
	public void onBackPressed() 
	{
		layout.setVisibility(View.GONE);
        listViewMemberList.setVisibility(View.GONE);
        totalList.setVisibility(View.GONE);
    	
    	relative.setVisibility(View.VISIBLE);
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition = 0;
        MainController.adapter.notifyDataSetChanged();
	}
}
