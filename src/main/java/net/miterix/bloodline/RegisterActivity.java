/*
 * Drives a registration form. The user types a name, picks blood group and gender from fixed
 * resource arrays, and picks a district, city and area from three chained spinners filled from the
 * web service. The user also chooses a birth date in a date picker and enters a mobile number and
 * an optional email. onCreate wires the views and starts the district load; choosing a district
 * loads its cities, and choosing a city loads its areas, each on a background thread that builds
 * the adapter and installs it with its selection listener through runOnUiThread. Selection
 * listeners store positions and ids in fields that the submit handler checks, with position 0 of
 * every spinner being a hidden prompt, and a valid submit calls newRegister, which sends
 * everything in one GET request and opens LoginActivity on success.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.miterix.bloodline.modal.PlaceInfo;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements IServicePath {
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	final int Date_Dialog_ID = 0;
	private String BloodGroup;
	public String mobileNo;
	public String vCode;
	/**
	 * Shared by every loading step: each network call shows it and its result handler dismisses
	 * it, so a newer show replaces the reference held here.
	 */
	private ProgressDialog progressDialogUi;
	public EditText passCodeEditText;
	Calendar cDate;
	private EditText txtDOB,txtMobino;
	private Spinner genderSpinner, bloodSpinner;
	private String areaId;
	private Spinner area;
	private String Gender;
	private String eMail;
	private Spinner city;
	/**
	 * Spinner positions kept by the selection listeners; 0 means the prompt entry is still
	 * selected, and the submit handler rejects it.
	 */
	int genderPosition;
	int bloodgroupPosition;
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> adaptergender;
	ArrayAdapter<String> areaAdapter;
	/**
	 * Set by the listeners that callCity and callArea install; they stay 0 until a real city or
	 * area is chosen.
	 */
	int cityPosition;
	int areaPosition;
	private List<String> cityList;
	private String cityId;
	/**
	 * Parsed place records in server order; list index i matches spinner position i+1 because the
	 * prompt is inserted at position 0.
	 */
	private List<PlaceInfo> ctList;
	private List<PlaceInfo> aList;
	ArrayAdapter<String> cityAdapter;
	private List<String> areaList;
	/**
	 * The s fields hold the last picked birth date, and the c fields hold today's date, which the
	 * picker opens on.
	 */
	int sYear, sMonth, sDay, cYear, cMonth, cDay;
	private List<PlaceInfo> disList;
	ArrayAdapter<String> disAdapter;
	private List<String> districtList;
	private Spinner district;
	int districtPosition;
	private String disId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ragister);
		final EditText txtfirstName = (EditText) findViewById(R.id.editfirstname);
		final EditText txtlastname = (EditText) findViewById(R.id.editlastname);

		// The array's first entry serves as the prompt; the adapter below hides it from the
		// drop-down so it can only show as the initial selection.
		String[] values = getResources().getStringArray(R.array.bloodname);
		bloodSpinner = (Spinner) findViewById(R.id.editbloodgroup);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, values) {
			// The first entry is a prompt and is hidden from the drop-down list
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = null;
				// Position 0 gets a zero-height, GONE view so the prompt takes no space; other
				// rows pass null as convertView so a hidden view is never reused for a real item.
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					v = super.getDropDownView(position, null, parent);
				}
				// Turns off the scrollbar of the drop-down list.
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};

		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		bloodSpinner.setAdapter(adapter);

		String[] valuesgender = getResources().getStringArray(R.array.gendername);
		genderSpinner = (Spinner) findViewById(R.id.editgender);
		adaptergender = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, valuesgender) {
			// Same prompt-hiding drop-down as the blood group adapter.
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = null;
				if (position == 0) {
					TextView tv = new TextView(getContext());
					tv.setHeight(0);
					tv.setVisibility(View.GONE);
					v = tv;
				} else {
					v = super.getDropDownView(position, null, parent);
				}
				parent.setVerticalScrollBarEnabled(false);
				return v;
			}
		};
		adaptergender.setDropDownViewResource(R.layout.spinner_dropdown_item);

		genderSpinner.setAdapter(adaptergender);

		bloodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int arg2, long arg3) {

				// The position is what submit checks; the text itself is sent as the bloodgroup
				// value.
				bloodgroupPosition = bloodSpinner.getSelectedItemPosition();
				BloodGroup = bloodSpinner.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int arg2, long arg3) {

				// The position is checked by submit, and the text is sent as the gender value.
				genderPosition = genderSpinner.getSelectedItemPosition();
				Gender = genderSpinner.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		Button submit = (Button) findViewById(R.id.butlogin);
		txtDOB = (EditText) findViewById(R.id.editdateofbirth);
		txtMobino = (EditText) findViewById(R.id.editmobno);
		final EditText txtEmail = (EditText) findViewById(R.id.editemailid);

		districtList = new ArrayList<String>();
		district = (Spinner) findViewById(R.id.disSpin);
		cityList = new ArrayList<String>();
		city = (Spinner) findViewById(R.id.citySpin);
		areaList = new ArrayList<String>();
		area = (Spinner) findViewById(R.id.areaSpin);

		// Districts load only when a network is present; otherwise the district spinner gets no
		// adapter and districtPosition stays 0, so submit keeps asking for a district.
		if (Utility.isNetworkAvailable(RegisterActivity.this)) {
			// Dismissed by callDistrict once districts are shown or loading fails.
			progressDialogUi = ProgressDialog.show(RegisterActivity.this, "",
					"Pleas Wait...", true);
			callDistrict();
		} else
			Toast.makeText(getApplicationContext(),
					"There is No Network..", Toast.LENGTH_SHORT).show();



		// A click and gaining focus both open the picker, so reaching the field by keyboard focus
		// also opens it.
		txtDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(Date_Dialog_ID);
			}
		});

		txtDOB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(Date_Dialog_ID);
				}
			}
		});

		// Today's date is taken once here; onCreateDialog uses it as the picker's start date.
		cDate = Calendar.getInstance();
		cDay = cDate.get(Calendar.DAY_OF_MONTH);
		cMonth = cDate.get(Calendar.MONTH);
		cYear = cDate.get(Calendar.YEAR);

		sDay = cDay;
		sMonth = cMonth;
		sYear = cYear;

		// Checks run in form order and stop at the first failure, which gets focus and an error or
		// a toast; the request is sent only when all of them pass.
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String firstName = txtfirstName.getText().toString()
							.trim();
					String lastName = txtlastname.getText().toString()
							.trim();
					if (firstName.length() == 0) {
						txtfirstName.requestFocus();
						txtfirstName.setError("Please Enter First Name");
					} else {
						// Any space inside the trimmed name rejects it, so the first name must be
						// a single word; trim has already removed leading and trailing spaces.
						if (firstName.contains(" ")) {
							int spaceCount = 0;
							char[] cs = firstName.toCharArray();
							for (char c : cs) {
								if (c == ' ')
									spaceCount++;
							}

							if (spaceCount > 0) {
								txtfirstName.requestFocus();
								txtfirstName.setError("Enter Only First Name");
								return;

							}
						}
						if (lastName.length() == 0) {
							txtlastname.requestFocus();
							txtlastname.setError("Please Enter Last Name");
						} else {
							// Same single-word rule as the first name.
							if (lastName.contains(" ")) {
								int spaceCount = 0;
								char[] cs = lastName.toCharArray();
								for (char c : cs) {
									if (c == ' ')
										spaceCount++;
								}

								if (spaceCount > 0) {
									txtlastname.requestFocus();
									txtlastname.setError("Enter Only Last Name");
									return;

								}

							}
							if (bloodgroupPosition == 0) {
								bloodSpinner.requestFocus();
								Toast.makeText(getApplicationContext(),
										"Please Select Bloodgroup",
										Toast.LENGTH_LONG).show();
							} else {
								if (genderPosition == 0) {
									genderSpinner.requestFocus();
									Toast.makeText(getApplicationContext(),
											"Please Select Gender",
											Toast.LENGTH_LONG).show();
								} else {
									
									
										// Zero means the prompt is still selected; for city and
										// area it also covers the case where no list has been
										// loaded yet.
										if (districtPosition == 0) {
											district.requestFocus();
											Toast.makeText(
													getApplicationContext(),
													"Please Select District",
													Toast.LENGTH_LONG).show();
										} else if (cityPosition == 0) {
											city.requestFocus();
											Toast.makeText(
													getApplicationContext(),
													"Please Select City",
													Toast.LENGTH_LONG).show();
										} else if (areaPosition == 0) {
											area.requestFocus();
											Toast.makeText(
													getApplicationContext(),
													"Please Select Area",
													Toast.LENGTH_LONG).show();
										} else {
											if (txtDOB.getText().toString()
													.length() == 0) {
												txtDOB.requestFocus();
												txtDOB.setError("please select valid date of birth");

											} else {
												// Only the length is checked: exactly 10 characters
												// are needed, so 9 or 11 digits are refused.
												if (txtMobino.getText()
														.toString().length() != 10) {
													txtMobino.requestFocus();
													txtMobino
															.setError("Please Enter Mobile Number");
												} else {
													// An empty email is optional and replaced by a fixed
													// default value; a non-empty one must match the
													// Android email pattern.
													if (txtEmail.getText()
															.toString()
															.length() == 0)
														eMail ="abc@xyz.com";
													else {
														if (isEmailValid(txtEmail
																.getText()
																.toString()))

															eMail = txtEmail
																	.getText()
																	.toString();
														else {
															txtEmail.setError("Invalid Email Address");
															eMail = null;
															return;

														}
													}

													// Dismissed by newRegister on every outcome.
													progressDialogUi = ProgressDialog
															.show(RegisterActivity.this,
																	"",
																	"Pleas Wait...",
																	true);
													// Only the name is URL encoded because it contains
													// the joining space, which becomes a plus sign; the
													// other values go into the path as typed.
													String name = URLEncoder.encode(txtfirstName.getText().toString() +" "+ txtlastname.getText().toString(), "UTF-8");
													String dob = txtDOB
															.getText()
															.toString();
													String mno = txtMobino
															.getText()
															.toString();
													// disId, cityId and areaId were set by the spinner
													// listeners when their non-prompt entries were
													// chosen.
													newRegister(name,
															Gender, BloodGroup,
															dob, mno, eMail, disId,
															cityId, areaId);
												}
											}

										}
									}
							}
						

					}
					}
				} catch (Exception e) {
					// Any exception, including an unsupported encoding, is only logged and the
					// form stays as it is.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Returns true only if the whole text matches Android's built-in email pattern.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Runs the request on a new thread because Android forbids network calls on the main thread,
	 * and all UI work goes back through runOnUiThread. The response is checked as plain text
	 * rather than parsed as JSON.
	 */
	public void newRegister(final String name, final String gender,
			final String bloodGroup, final String dob, final String mNumber,
			final String eMail, final String disId, final String cityId,
			final String areaId) {

		Thread networkThread = new Thread(new Runnable() {
			public void run() {
				try {
					// The mobile number with a fixed prefix is sent as the macid segment; the
					// prefix is removed again before the number is handed to LoginActivity.
					String id = "091"+mNumber;
					// Builds one GET path of alternating keys and values in a fixed order.
					String url = "http://bloodline-api.example/BZ/index.php/api/register/user/"+name+"/pass/123"+
							"/macid/" + id +"/gender/"+gender+"/bloodgroup/"+bloodGroup+"/birthdate/"+dob+"/mobileno/"
							+ mNumber+"/emailid/"+eMail +"/districtid/"+ disId +"/cityid/" + cityId + "/areaid/" +areaId ;
					String responce = HttpGetRequest.CreateRequest(url);
					// A duplicate registration is detected by substring; the dialog is dismissed
					// and the form is left open for editing.
					if (responce.contains("user already registered")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(RegisterActivity.this,
										"user already registered",
										Toast.LENGTH_LONG).show();
								progressDialogUi.dismiss();
							}
						});
					} else {

					// Success needs this exact text in the response; anything else shows the retry
					// toast. On success the mobile number travels to LoginActivity as the "no"
					// extra, and this screen finishes.
					if (responce.contains("{\"iserror\":0,\"response\":1}")) {
						Intent myIntent = new Intent();
						myIntent.setComponent(new ComponentName(RegisterActivity.this,LoginActivity.class));
						myIntent.putExtra("no", id.replace("091", ""));
						startActivity(myIntent);
						finish();
					} else {
						showTryAgain();
					}
					
					// Runs after both the success and retry outcomes, so the dialog closes even
					// after finish.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialogUi.dismiss();
						}
					});
				}
					

				} catch (Exception e) {

					e.printStackTrace();
					// On a request or other failure, the dialog is closed and the user is asked to
					// retry.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialogUi.dismiss();
							Toast.makeText(RegisterActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		networkThread.start();

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();

	};
	
	/**
	 * Builds the date picker starting at today's date when Date_Dialog_ID is requested; any other
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case Date_Dialog_ID:
			dialog = new DatePickerDialog(this,onDateSet, cYear, cMonth,cDay);
			break;
		}
		return dialog;
	}

	/**
	 * Stores the picked date and writes it into the birth date field.
	 */
	private DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			System.out.println("2");
			sYear = year;
			sMonth = monthOfYear;
			sDay = dayOfMonth;
			updateDateDisplay(sYear, sMonth, sDay);
		}
	};

	/**
	 * For example, dayOfMonth 5, monthOfYear 2 and year Y display as 5-3-Y.
	 */
	private void updateDateDisplay(int year, int monthOfYear, int dayOfMonth) {
		// DatePicker months are zero-based
		showDateOfBirth(dayOfMonth, monthOfYear + 1, year);
	}

	/**
	 * Writes day-month-year without zero padding, and this exact text is later sent as the
	 * birthdate segment.
	 */
	public void showDateOfBirth(int day, int month, int year) {
		txtDOB.setText(day + "-" + month + "-" + year);
	}
	
	/**
	 * Returns the given date, or the current time if the given date lies in the future.
	 */
	public Date date_Validate(Date selDate) {
		Date currentdate = new Date();
		if (currentdate.before(selDate)) {
			selDate = currentdate;
		}
		return selDate;
	}
	
	/**
	 * Posts the toast to the UI thread so the background loaders can call it.
	 */
	private void showTryAgain() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RegisterActivity.this, "Please Try Again", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Fetches all districts as a JSON array whose objects give dis_id and district, and fills
	 * districtList. The request and parsing run off the main thread; only setAdapter, the
	 * dismissal and the listener setup run on the UI thread.
	 */
	private void callDistrict() {
		Thread networkThread = new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://bloodline-api.example/BZ/index.php/api/getDistrict";

					String responce = HttpGetRequest.CreateRequest(url);
					JSONArray jarray = new JSONArray(responce);
					disList = new ArrayList<PlaceInfo>();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject c = jarray.getJSONObject(i);
						PlaceInfo placeInfo = new PlaceInfo();

						placeInfo.setDistrictId(c.getString("dis_id"));

						placeInfo.setDistrict(c.getString("district"));

						disList.add(placeInfo);
						// Names are appended in server order, so disList index i matches
						// districtList index i until the prompt shifts every name by one.
						districtList.add(disList.get(i).getDistrict());
					}

					// The prompt goes at 0, moving each district to position i+1.
					districtList.add(0, "Select District");

					disAdapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, districtList) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {
							View v = null;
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

					disAdapter
							.setDropDownViewResource(R.layout.spinner_dropdown_item);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// The city spinner is disabled whenever the district prompt is
							// selected and enabled once a real district is chosen.
							district.setAdapter(disAdapter);
							progressDialogUi.dismiss();
							district
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> arg0, View arg1,
												int arg2, long arg3) {

											districtPosition = district
													.getSelectedItemPosition();

											final int index = arg0
													.getSelectedItemPosition();
											if (index == 0) {
												city.setEnabled(false);
											} else {
												city.setEnabled(true);
												// Spinner position maps to disList index minus one;
												// for example, position 3 picks disList.get(2).
												disId = disList.get(index - 1)
														.getDistrictId();
												if (Utility
														.isNetworkAvailable(RegisterActivity.this)) {
													// Cleared so the cities and areas of the previous
													// district are dropped before callCity builds new
													// lists.
													cityList.clear();
													areaList.clear();

													callCity(disId);
												} else
													Toast.makeText(
															getApplicationContext(),
															"There is No Network..",
															Toast.LENGTH_SHORT)
															.show();
											}
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> arg0) {

										}
									});
						}
					});
				} catch (Exception e) {
					// On a request or parse failure the district spinner gets no adapter, and a
					// retry toast is shown.
					progressDialogUi.dismiss();
					e.printStackTrace();
					showTryAgain();
				}
			}
		});
		networkThread.start();

	}
	
	/**
	 * Shows its own progress dialog on the calling UI thread, then loads the cities of distId the
	 * same way callDistrict loads districts, reading city_id and city. It assigns new ctList and
	 * cityList objects, so the lists cleared by the caller are replaced.
	 */
	private void callCity(final String distId) {

		progressDialogUi = ProgressDialog.show(RegisterActivity.this, "",
				"Pleas Wait...", true);

		Thread networkThread = new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://bloodline-api.example/BZ/index.php/api/getCity/districtid/" + distId;

					String responce = HttpGetRequest.CreateRequest(url);
					JSONArray jarray = new JSONArray(responce);
					ctList = new ArrayList<PlaceInfo>();
					cityList = new ArrayList<String>();

					for (int i = 0; i < jarray.length(); i++) {
						JSONObject c = jarray.getJSONObject(i);

						PlaceInfo placeInfo = new PlaceInfo();

						placeInfo.setCityId(c.getString("city_id"));

						placeInfo.setCity(c.getString("city"));

						ctList.add(placeInfo);

						cityList.add(ctList.get(i).getCity());
					}
					cityList.add(0, "Select City");
					cityAdapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, cityList) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {
							View v = null;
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

					cityAdapter
							.setDropDownViewResource(R.layout.spinner_dropdown_item);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							city.setAdapter(cityAdapter);
							progressDialogUi.dismiss();
							city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

									cityPosition = city
											.getSelectedItemPosition();

									final int index = arg0
											.getSelectedItemPosition();
									// Back on the prompt, cityId is cleared and callArea is still
									// called with null, and then the area spinner is disabled.
									if (index == 0) {
										cityId = null;
										callArea(cityId);
										area.setEnabled(false);
									} else {
										area.setEnabled(true);
										// Same offset as for districts: position 1 is
										// ctList.get(0).
										cityId = ctList.get(index - 1)
												.getCityId();
										if (Utility
												.isNetworkAvailable(RegisterActivity.this)) {
											areaList.clear();
											callArea(cityId);
										} else
											Toast.makeText(
													getApplicationContext(),
													"There is No Network..",
													Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}
							});
						}
					});
				} catch (Exception e) {
					progressDialogUi.dismiss();
					e.printStackTrace();
					showTryAgain();
				}
			}
		});
		networkThread.start();

	}
	/**
	 * Loads the areas of cityId, reading area_id and area, replaces aList and areaList, and
	 * installs the area adapter and listener on the UI thread.
	 */
	private void callArea(final String cityId) {

		progressDialogUi = ProgressDialog.show(RegisterActivity.this, "",
				"Pleas Wait...", true);

		Thread networkThread = new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://bloodline-api.example/BZ/index.php/api/getArea/cityid/" + cityId;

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
					areaAdapter = new ArrayAdapter<String>(
							RegisterActivity.this,
							android.R.layout.simple_spinner_item, areaList) {
						@Override
						public View getDropDownView(int position,
								View convertView, ViewGroup parent) {
							View v = null;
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

					areaAdapter
							.setDropDownViewResource(R.layout.spinner_dropdown_item);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							area.setAdapter(areaAdapter);
							progressDialogUi.dismiss();
							area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {

									areaPosition = area
											.getSelectedItemPosition();

									final int index = arg0
											.getSelectedItemPosition();
									// Only a real area sets areaId; returning to the prompt keeps
									// the earlier areaId, but areaPosition becomes 0, so submit
									// still refuses.
									if (index != 0) {
										area.setEnabled(true);
										areaId = aList.get(index - 1)
												.getAreaId();

									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}
							});
						}
					});
				} catch (Exception e) {
					progressDialogUi.dismiss();
					e.printStackTrace();
					showTryAgain();
				}
			}
		});
		networkThread.start();

	}

}
