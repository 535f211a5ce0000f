/*
 * Lets the user send a blood request: they pick a blood group, a number of units, a mobile number
 * and a location narrowed from district to city to area, then press a button to broadcast it over
 * HTTP. The location lists load in a chain: creation loads districts, picking a district loads its
 * cities, and picking a city loads its areas. Each load runs on a worker thread, builds its
 * adapter there and attaches it on the UI thread, sharing one progress dialog field. Sending makes
 * two chained GET requests: the first checks that the mobile number belongs to a user, the second
 * sends the broadcast.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.miterix.bloodline.modal.PlaceInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class Broadcast extends Activity implements OnClickListener,IServicePath
{
	/**
	 * Last chosen positions of the location spinners, set by their listeners. 0 is the
	 * placeholder, and the broadcast button refuses to send while any of them is 0.
	 */
	int areaPosition;
	int cityPosition;
	int districtPosition;
	private Spinner city;
	private Spinner district;
	private Spinner area;
	/**
	 * IDs matching the current selections. disId and cityId go into the next load's URL, and
	 * areaId goes into the broadcast URL.
	 */
	private String disId;
	private String cityId;
	private String areaId;
	/**
	 * Places parsed from the server in response order. Because the spinners put a placeholder at
	 * index 0, spinner position p maps to index p-1 here.
	 */
	private List<PlaceInfo> disList;
	private List<PlaceInfo> aList;
	private List<PlaceInfo> ctList;
	/**
	 * Shared by the three loaders: each shows a new dialog into this field before its request, and
	 * its worker dismisses it on success or failure.
	 */
	private ProgressDialog progressDialogUi;
	private Spinner bloodSpin;
	/**
	 * Set by the blood group listener; 0 means the placeholder is still selected.
	 */
	int bloodgroupPosition;

	/**
	 * Labels shown in the district spinner, with "Select District" inserted at index 0 once
	 * parsing ends.
	 */
	private List<String> districtList;

	private List<String> cityList;

	private List<String> areaList;

	/**
	 * Built on a worker thread and attached to its spinner only inside runOnUiThread.
	 */
	ArrayAdapter<String> disAdapter;

	ArrayAdapter<String> cityAdapter;

	ArrayAdapter<String> areaAdapter;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast);
		// savedInstanceState only reaches super, so every load starts again from the district
		// request.
		broadCastData();
	}

	private void broadCastData()
	{
		bloodSpin = (Spinner) findViewById(R.id.bloodgroupspin);
		final String[] values = getResources().getStringArray(R.array.bloodname);
		// Position 0 of the array is the prompt: the closed spinner shows it, but the dropdown
		// gives it a zero-height, gone view, so it cannot be picked again. The same anonymous
		// adapter is repeated for units, districts, cities and areas.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Broadcast.this, android.R.layout.simple_spinner_item, values)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = null;
				// If this is the initial dummy entry, make it hidden
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					// Pass convertView as null to prevent reuse of special case views
					v = super.getDropDownView(position, null, parent);
				}
				// Hide scroll bar, this does not prevent scrolling
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};
		bloodSpin.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		bloodSpin.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				bloodgroupPosition = bloodSpin.getSelectedItemPosition();
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		districtList = new ArrayList<String>();
		district = (Spinner) findViewById(R.id.districtspin);
		cityList = new ArrayList<String>();
		city = (Spinner) findViewById(R.id.cityspin);
		areaList = new ArrayList<String>();
		area = (Spinner) findViewById(R.id.areaspin);
		// Without a network no district request is made, so the district listener is never
		// attached, districtPosition stays 0, and the button cannot get past the district check.
		if (Utility.isNetworkAvailable(Broadcast.this))
		{
			// Dismissed by the callDistrict worker, whether the load succeeds or fails.
			progressDialogUi = ProgressDialog.show(Broadcast.this, "", "Pleas Wait...", true);
			callDistrict();
		}
		else
		{
			Toast.makeText(getApplicationContext(), "There is No Network..", Toast.LENGTH_SHORT).show();
		}
		// Final because the click listener reads its selection directly, unlike the blood group,
		// which goes through bloodgroupPosition.
		final Spinner bunitSpin = (Spinner) findViewById(R.id.txtbloodunit);
		final String[] unit = getResources().getStringArray(R.array.bloodUnit);
		ArrayAdapter<String> adapterBU = new ArrayAdapter<String>(Broadcast.this, android.R.layout.simple_spinner_item, unit)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = null;
				// If this is the initial dummy entry, make it hidden
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					// Pass convertView as null to prevent reuse of special case views
					v = super.getDropDownView(position, null, parent);
				}
				// Hide scroll bar, this does not prevent scrolling
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};
		bunitSpin.setAdapter(adapterBU);
		adapterBU.setDropDownViewResource(R.layout.spinner_dropdown_item);

		
		final EditText txtMobile = (EditText) findViewById(R.id.txtmobile);

		Button btnBroad = (Button) findViewById(R.id.btnbroadcast);
		// Checks run in a fixed order and stop at the first failure: units, mobile, blood group,
		// district, city, area. Only when all pass does the network work start.
		btnBroad.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(bunitSpin.getSelectedItemPosition() == 0)
				{
					bunitSpin.requestFocus();
					Toast.makeText(Broadcast.this, "Please Enter No of units",Toast.LENGTH_SHORT).show();
				}
				else if(txtMobile.getText().length() == 0)
				{
					txtMobile.requestFocus();
					Toast.makeText(Broadcast.this, "Enter Mobile No",Toast.LENGTH_SHORT).show();
				}
				else if(bloodgroupPosition == 0)
				{
					bloodSpin.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select Bloodgroup", Toast.LENGTH_LONG).show();
				}
				else if(districtPosition == 0)
				{
					district.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select District", Toast.LENGTH_LONG).show();
				}
				else if(cityPosition == 0)
				{
					city.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select City", Toast.LENGTH_LONG).show();
				}
				else if(areaPosition == 0)
				{
					area.requestFocus();
					Toast.makeText(getApplicationContext(), "Please Select Area", Toast.LENGTH_LONG).show();
				}
				else
				{
					// A local dialog, separate from progressDialogUi, closed by whichever branch
					// of the first request finishes.
					final ProgressDialog progDialog = ProgressDialog.show(Broadcast.this, "", "Please Wait...", true);
					new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								// The fixed prefix "091" is put before the typed number, and
								// Uri.encode escapes anything not allowed in a path segment, such
								// as a space.
								String mobile=Uri.encode("091"+txtMobile.getText().toString());
								String url = "http://api-host.example/BZ/index.php/api/checkUser/macid/"+mobile; 
								String responce = HttpGetRequest.CreateRequest(url);
								// A plain substring test, not JSON parsing: the body must hold
								// exactly "isuser":1 with no spaces. Any other body, error text
								// included, takes the not-found branch.
								if(responce.contains("\"isuser\":1"))
								{
									// The second request starts from the UI thread only after the
									// first dialog closes. Its progressDialogUi is a new local
									// that hides the field of the same name.
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											progDialog.dismiss();
											final ProgressDialog progressDialogUi = ProgressDialog.show(Broadcast.this, "", "Pleas Wait...", true);
											new Thread(new Runnable()
											{
												public void run() 
												{
													try 
													{
														// Blood group and units go in as their displayed
														// spinner text, not their positions. areaId is the
														// value last stored by the area listener, and the
														// mobile number is encoded the same way as in the
														// check.
														String url ="http://api-host.example/BZ/index.php/api/broadcast/macid/"+Profiler.macId+"/bloodGroup/"+bloodSpin.getSelectedItem().toString()+"/no_of_units/"+bunitSpin.getSelectedItem().toString()+"/areaid/"+areaId+"/mobileno/"+Uri.encode("091"+txtMobile.getText().toString());
														String responce = HttpGetRequest.CreateRequest(url);
														// Tested in order: "popup":null means no donor was
														// found, "iserror":1 means failure, and any other
														// body counts as sent.
														if(responce.contains("\"popup\":null"))
														{
															runOnUiThread(new Runnable()
															{
																public void run() 
																{
																	Toast.makeText(Broadcast.this,"There is no Donor", Toast.LENGTH_SHORT).show();
																	progressDialogUi.dismiss();
																}
															});
														}
														else if(responce.contains("\"iserror\":1"))
														{
															runOnUiThread(new Runnable()
															{
																public void run() 
																{
																	Toast.makeText(Broadcast.this,"Recquest Not Send", Toast.LENGTH_SHORT).show();
																	progressDialogUi.dismiss();
																}
															});
														}
														else
														{
															
															runOnUiThread(new Runnable()
															{
																public void run() 
																{
																	Toast.makeText(Broadcast.this,"Recquest Send", Toast.LENGTH_SHORT).show();
																	progressDialogUi.dismiss();
																}
															});
														}
													} 
													catch (Exception e) 
													{
														// Any exception from the request or the checks is
														// reported with the same message as an "iserror":1
														// response.
														e.printStackTrace();
														runOnUiThread(new Runnable()
														{
															public void run() 
															{
																Toast.makeText(Broadcast.this,"Recquest Not Send", Toast.LENGTH_SHORT).show();
																progressDialogUi.dismiss();
															}
														});
													}
												}
											}).start();
										}
									});
								}else{
									runOnUiThread(new Runnable()
									{
										public void run()
										{
											Toast.makeText(Broadcast.this,"Broadcast User Not Found", Toast.LENGTH_SHORT).show();
											progDialog.dismiss();
											
										}
									});
								}
							}
							catch (Exception e) 
							{
								// Any failure of the user check, including a network error, is
								// shown as "Broadcast User Not Found".
								e.printStackTrace();
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										Toast.makeText(Broadcast.this,"Broadcast User Not Found", Toast.LENGTH_SHORT).show();
										progDialog.dismiss();
										
									}
								});
							}
						}
						
					}).start();
				}
				
			}
		});
	}

	/**
	 * Posts its toast to the UI thread, so the loaders' catch blocks can call it from their worker
	 * threads.
	 */
	private void showTryAgain()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(Broadcast.this, "Please Try Again", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Called only from broadCastData. It expects a JSON array of objects with "dis_id" and
	 * "district", and only after it succeeds does picking a district become possible.
	 */
	private void callDistrict()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try 
				{
					String url = "http://api-host.example/BZ/index.php/api/getDistrict";
					String responce = HttpGetRequest.CreateRequest(url);
					JSONArray jarray = new JSONArray(responce);
					// disList is replaced, but districtList is appended to, not recreated. This
					// depends on the method running once per activity.
					disList = new ArrayList<PlaceInfo>();

					for (int i = 0; i < jarray.length(); i++)
					{
						JSONObject c = jarray.getJSONObject(i);
						PlaceInfo placeInfo = new PlaceInfo();
						placeInfo.setDistrictId(c.getString("dis_id"));
						placeInfo.setDistrict(c.getString("district"));
						disList.add(placeInfo);
						districtList.add(disList.get(i).getDistrict());
					}
					// Example: with districts A and B the list becomes [Select District, A, B], so
					// spinner position 2 picks disList index 1, which is B.
					districtList.add(0, "Select District");
					disAdapter = new ArrayAdapter<String>(Broadcast.this, android.R.layout.simple_spinner_item, districtList)
					{

						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View v = null;
							// If this is the initial dummy entry, make it hidden
							if (position == 0) {
								TextView tv = new TextView(getContext());
								tv.setHeight(0);
								tv.setVisibility(View.GONE);
								v = tv;
							} else {
								// Pass convertView as null to prevent reuse of special case views
								v = super.getDropDownView(position, null, parent);
							}
							// Hide scroll bar, this does not prevent scrolling
							parent.setVerticalScrollBarEnabled(false);
							return v;
						}
					};
					disAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					// Setting the adapter and attaching the listener touch views, so they must run
					// on the UI thread. The listener is attached only after the data is in place.
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							district.setAdapter(disAdapter);
							progressDialogUi.dismiss();
							district
									.setOnItemSelectedListener(new OnItemSelectedListener()
									{
										public void onItemSelected(
												AdapterView<?> parent, View view,
												int position, long id)
										{
											districtPosition = district.getSelectedItemPosition();
		
											int selected = parent.getSelectedItemPosition();
											// The placeholder disables the city and area spinners.
											// Any other position, say 3, becomes index 2 after the
											// decrement, and that district's ID drives callCity.
											if (selected == 0)
											{
												city.setEnabled(false);
												area.setEnabled(false);
											}

											else
											{
												city.setEnabled(true);
												selected--;
												disId = disList.get(selected).getDistrictId();
												if (Utility.isNetworkAvailable(Broadcast.this))
												{
													// Empties the lists the current city and area
													// adapters were built from before new cities are
													// requested.
													cityList.clear();
													areaList.clear();
													callCity(disId);
												}
												else
												{
													Toast.makeText(getApplicationContext(),"There is No Network..", Toast.LENGTH_SHORT).show();
												}

											}

										}

										public void onNothingSelected(
												AdapterView<?> arg0) {
										}
									});
						}
					});

				} 
				catch (Exception e1) 
				{
					// Any failure here, whether the request, the JSON parse or a missing key,
					// leaves the district spinner with no adapter and asks the user to try again.
					progressDialogUi.dismiss();
					e1.printStackTrace();
					showTryAgain();
				}

			}
		}).start();
	}

	/**
	 * Runs on the UI thread, since it shows a dialog, and is called from the district listener. It
	 * expects objects with "city_id" and "city".
	 */
	private void callCity(final String distId)
	{

		progressDialogUi = ProgressDialog.show(Broadcast.this, "", "Pleas Wait...", true);
		new Thread(new Runnable()
		{
			public void run() 
			{
				try
				{
					String url = "http://api-host.example/BZ/index.php/api/getCity/districtid/"+ distId;
					String responce = HttpGetRequest.CreateRequest(url);
					JSONArray jarray = new JSONArray(responce);
					// Both lists are new objects each call, so the adapter from an earlier
					// district keeps its own list.
					ctList = new ArrayList<PlaceInfo>();
					cityList = new ArrayList<String>();

					for (int i = 0; i < jarray.length(); i++) 
					{
						JSONObject c = jarray.getJSONObject(i);
						PlaceInfo placeInfo 	= new PlaceInfo();
						
						placeInfo.setCityId(c.getString("city_id"));
						placeInfo.setCity(c.getString("city"));
						ctList.add(placeInfo);
						cityList.add(ctList.get(i).getCity());
					}
					// The placeholder shifts labels by one, as for districts, so spinner position
					// p reads ctList index p-1.
					cityList.add(0, "Select City");
					cityAdapter = new ArrayAdapter<String>(Broadcast.this, android.R.layout.simple_spinner_item, cityList)
					{
						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View v = null;
							// If this is the initial dummy entry, make it hidden
							if (position == 0) {
								TextView tv = new TextView(getContext());
								tv.setHeight(0);
								tv.setVisibility(View.GONE);
								v = tv;
							} else {
								// Pass convertView as null to prevent reuse of special case views
								v = super.getDropDownView(position, null, parent);
							}
							// Hide scroll bar, this does not prevent scrolling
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
							city.setOnItemSelectedListener(new OnItemSelectedListener()
							{

								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
								{
									cityPosition = city.getSelectedItemPosition();
									
									int selected = parent.getSelectedItemPosition();
									if (selected == 0) 
									{
										cityId = null;
										callArea(cityId);										
										// Choosing the placeholder disables the area spinner, so a
										// new area can be picked only after a real city is chosen.
										area.setEnabled(false);
									} 
									else
									{
										area.setEnabled(true);
										selected--;
										// Example: position 1, the first real city, becomes index
										// 0 and gives that city's "city_id".
										cityId = ctList.get(selected).getCityId();
										if (Utility.isNetworkAvailable(Broadcast.this)) 
										{
											areaList.clear();
											callArea(cityId);
										}
										else
										{
											Toast.makeText(getApplicationContext(),"There is No Network..", Toast.LENGTH_SHORT).show();
										}
									}

								}

								public void onNothingSelected(AdapterView<?> arg0) 
								{
								}
							});
						}
					});
				}
				catch (Exception e1)
				{
					progressDialogUi.dismiss();
					e1.printStackTrace();
					showTryAgain();
				}

			}
		}).start();
	}

	/**
	 * Called from the city listener on the UI thread. It parses "area_id" and "area" pairs, and
	 * areaId is set only later, when the user picks an area.
	 */
	private void callArea(final String cityId) {
		progressDialogUi = ProgressDialog.show(Broadcast.this, "", "Pleas Wait...", true);
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://api-host.example/BZ/index.php/api/getArea/cityid/" + cityId;
					String responce = HttpGetRequest.CreateRequest(url);
					JSONArray jarray = new JSONArray(responce);
					aList = new ArrayList<PlaceInfo>();
					areaList = new ArrayList<String>();

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject c = jarray.getJSONObject(i);
						PlaceInfo placeInfo = new PlaceInfo();
						placeInfo.setAreaId(c.getString("area_id"));
						placeInfo.setArea(c.getString("area"));
						aList.add(placeInfo);
						areaList.add(aList.get(i).getArea());
					}
					areaList.add(0, "Select Area");
					areaAdapter = new ArrayAdapter<String>(Broadcast.this, android.R.layout.simple_spinner_item, areaList)
					{
						@Override
						public View getDropDownView(int position, View convertView, ViewGroup parent) {
							View v = null;
							// If this is the initial dummy entry, make it hidden
							if (position == 0) {
								TextView tv = new TextView(getContext());
								tv.setHeight(0);
								tv.setVisibility(View.GONE);
								v = tv;
							} else {
								// Pass convertView as null to prevent reuse of special case views
								v = super.getDropDownView(position, null, parent);
							}
							// Hide scroll bar, this does not prevent scrolling
							parent.setVerticalScrollBarEnabled(false);
							return v;
						}
					};
					areaAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

					runOnUiThread(new Runnable() {
						public void run() {
							area.setAdapter(areaAdapter);
							progressDialogUi.dismiss();
							area.setOnItemSelectedListener(new OnItemSelectedListener() {

								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									areaPosition = area.getSelectedItemPosition();
									
									int selected = parent.getSelectedItemPosition();
									// Choosing the placeholder leaves areaId at its earlier value,
									// but areaPosition becomes 0, which stops the broadcast
									// anyway.
									if (selected != 0) {

										area.setEnabled(true);
										selected--;
										areaId = aList.get(selected).getAreaId();
									}

								}

								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
						}
					});
				} catch (Exception e1) {

					progressDialogUi.dismiss();
					e1.printStackTrace();
					showTryAgain();
				}

			}
		}).start();
	}
	/**
	 * Does nothing: the broadcast button uses its own anonymous listener.
	 */
	public void onClick(View v) 
	{
	}
	/**
	 * Skips the default back handling and instead hands control to MainController with Profiler's
	 * class string, resetting its row index and refreshing its adapter.
	 */
	public void onBackPressed()
	{
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
		MainController.RowIndexPosition=0;
		MainController.adapter.notifyDataSetChanged();
	}
}
