/*
 * Shows the current user's profile from Profiler's static fields and lets the user edit blood
 * group and location or upload a new profile picture. Editing opens a dialog whose district, city
 * and area spinners are filled in a chain: each selection starts a background HTTP GET, and its
 * JSON array feeds the next spinner, with list index i shown at spinner position i+1 behind a
 * hidden placeholder. A photo change goes from a gallery pick to the system crop action, and the
 * result is scaled, encoded as PNG, Base64-encoded and POSTed as a form. Network work runs on new
 * threads and returns to the UI thread through runOnUiThread, with ProgressDialog fields shown
 * before and dismissed after each request. After a save, an upload or a back press, navigation is
 * handed to MainController's static members.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.miterix.bloodline.modal.PlaceInfo;
import net.iharder.Base64;
import net.miterix.bloodline.utils.HttpGetRequest;
import net.miterix.bloodline.utils.IServicePath;
import net.miterix.bloodline.utils.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps dialogs, spinners and parsed place lists in fields so the background threads and the
 * UI-thread runnables they post can share them between calls.
 */
public class Settings extends Activity implements View.OnClickListener,IServicePath {

    /**
     * Each adapter is built on a background thread and bound to its spinner in the posted UI
     * runnable, and every load replaces the previous adapter.
     */
    ArrayAdapter<String> disAdapter;
    ArrayAdapter<String> cityAdapter;
    ArrayAdapter<String> areaAdapter;
    /**
     * Spinners of the edit dialog, reassigned each time showCustomDialog_EditUser opens a new
     * dialog, so the listeners set later act on the latest one.
     */
    private Spinner district,city,area;
    private ProgressDialog placeDialog, progressDialogUi;
    /**
     * Parsed server rows, where index i matches spinner position i+1 because each label list gets
     * a placeholder inserted at index 0.
     */
    private List<PlaceInfo> disList, ctList, aList;
    /**
     * Label lists backing the adapters; callCity and callArea replace cityList and areaList with
     * new lists on each load, while districtList is created once per dialog and filled by
     * callDistrict.
     */
    private List<String> districtList,cityList,areaList;
    /**
     * Ids of the chosen district, city and area, set by the spinner listeners and passed to
     * updateProfile; cityId becomes null when the city placeholder is chosen.
     */
    private String disId,cityId, areaId;
    /**
     * Spinner positions read by the submit check, where 0 means the placeholder is selected; 0 is
     * also the int default before any listener has run.
     */
    private int cityPosition, areaPosition;
    /**
     * Request code for the gallery pick; its value equals CAMERA_CAPTURE, so onActivityResult
     * treats a picked image like a capture and sends it on to the crop step.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Set together by sendSMS: the number the text was sent to and the code it carried.
     */
    private String veryCode,mobileNo;
    /**
     * Photo upload dialog; uploadImage's callbacks dismiss this field, so it must hold the dialog
     * opened by uploadPhotoDialog, and the edit dialog uses a local of the same name instead.
     */
    private Dialog dialog;

    /**
     * Request codes matched in onActivityResult: CAMERA_CAPTURE leads into performCrop, and
     * PIC_CROP carries the cropped bitmap back.
     */
    final int CAMERA_CAPTURE = 1;
	final int PIC_CROP = 2;
	/**
	 * Uri of the image to crop, stored by onActivityResult just before performCrop reads it.
	 */
	private Uri picUri;
	/**
	 * Preview inside the photo dialog; the submit button treats a non-null drawable as a chosen
	 * image, and uploadImage casts that drawable to BitmapDrawable.
	 */
	private ImageView imageView;
	private Bitmap thePic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);


            // The wait dialog is shown here and dismissed inside getProfile, which fills the
            // header synchronously from Profiler.
            progressDialogUi = ProgressDialog.show(Settings.this, "",
                    "Please wait while uploding...", true);


            getProfile();
    }

    /**
     * Fills the header views from Profiler and wires the two edit buttons; it runs from onCreate
     * and again from every onResume, so returning to the screen redraws it with the current
     * values.
     */
    private void getProfile() {

        ImageButton chngPic, chngBG;
        TextView pName, PbloodGrupe, pLocation;
        pName = (TextView) findViewById(R.id.profile_name);

        PbloodGrupe = (TextView) findViewById(R.id.profile_blood);
        pLocation = (TextView) findViewById(R.id.profile_location);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(this);

        pName.setText(Profiler.name);
        pName.setTextColor(Color.WHITE);
        // Being selected, on a single line and with MARQUEE ellipsizing, lets a long name scroll
        // instead of being cut off, since the marquee only runs on a selected view.
        pName.setSelected(true);
        pName.setSingleLine();
        pName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        PbloodGrupe.setText(Profiler.blGroup);
        PbloodGrupe.setTextColor(Color.BLACK);
        pLocation.setText(Profiler.location);

        ImageView profile_pic = (ImageView) findViewById(R.id.profile_pic);
        // A non-empty Profiler.image is decoded to a bitmap through Utility; otherwise the bundled
        // avatar drawable is shown.
        if (!TextUtils.isEmpty(Profiler.image)) {
            profile_pic.setImageBitmap(Utility.StringToBitMap(Profiler.image));
        } else {
            profile_pic.setImageResource(R.drawable.avtar);
        }
        // Closes the dialog opened in onCreate; on later calls from onResume the same dialog
        // object is dismissed again.
        progressDialogUi.dismiss();
        chngPic = (ImageButton) findViewById(R.id.btn_Change_pic);
        chngBG = (ImageButton) findViewById(R.id.btn_Change_detail);
        chngBG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCustomDialog_EditUser();
            }
        });

        chngPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadPhotoDialog();
            }
        });
    }

    /**
     * Builds the photo dialog and stores it in the dialog field; tapping the preview starts the
     * gallery pick, whose result passes through onActivityResult and performCrop back into
     * imageView.
     */
    private void uploadPhotoDialog() {

	       dialog=new Dialog(Settings.this, R.style.Theme_D1dialog);
	      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      dialog.setContentView(R.layout.photouploaddialog);
	      imageView = (ImageView) dialog.findViewById(R.id.profile_pic);
	      Button submit=(Button) dialog.findViewById(R.id.btn_submit);
	      submit.setText("Upload");
	      Button cancel=(Button) dialog.findViewById(R.id.btn_cancel);
	      
	      cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.cancel();
			}
		});
	      
	      imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// A result with code 1 is handled by the CAMERA_CAPTURE branch of
				// onActivityResult, which sends the picked image to be cropped.
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
	      submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // The upload goes ahead only when the preview holds a drawable, such as the
                    // cropped bitmap set by onActivityResult; uploadImage's callbacks dismiss the
                    // progress dialog.
                    if (imageView.getDrawable() != null) {
                        progressDialogUi = ProgressDialog.show(Settings.this, "",
                                "Please wait while uploding...", true);
                        uploadImage();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_SHORT).show();
                    }
				}
	      });
	      
	      dialog.show();
		
	}

	/**
	 * Texts a random numeric code to the given number and keeps both in fields. The code is the
	 * integer part of a uniform value in [0, 8847), so it ranges from 0 to 8846; for example, a
	 * draw of 0.5 gives 4423.5, stored as "4423". It has no leading zeros, so its length varies.
	 */
	protected void sendSMS(String number) {
        mobileNo = number;
        double x = (new SecureRandom().nextDouble() * 8847);
        int generatedNumber = (int) x;
        System.out.println("change_mob_ver_code sent");
        veryCode = String.valueOf(generatedNumber);
        SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(mobileNo, null, veryCode, null,
				null);
    }

    /**
     * Opens the non-cancelable edit dialog, preselects the user's blood group and starts the
     * district load; the local dialog shadows the field, so the photo dialog reference is left
     * untouched.
     */
    protected void showCustomDialog_EditUser() {
        final Dialog dialog = new Dialog(Settings.this, R.style.Theme_D1dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_profile);
        dialog.setCancelable(false);

        // Covers the district load; callDistrict dismisses it on success or failure, and the
        // no-network branch below dismisses it directly.
        placeDialog = ProgressDialog.show(Settings.this, "", "Please Wait...",
                true);

        Button submit = (Button) dialog.findViewById(R.id.btn_submit);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Spinner bloodSpinner = (Spinner) dialog.findViewById(R.id.bloodgroupspin);
        // Fresh lists are made for each dialog so labels from an earlier opening do not carry
        // over; callDistrict appends to districtList.
        districtList = new ArrayList<String>();
        district = (Spinner) dialog.findViewById(R.id.districtspin);

        cityList = new ArrayList<String>();
        city = (Spinner) dialog.findViewById(R.id.cityspin);

        areaList = new ArrayList<String>();
        area = (Spinner) dialog.findViewById(R.id.areaspin);

        String[] values = getResources().getStringArray(R.array.bloodname);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values) {
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = null;

                // Position 0 holds a prompt; returning a zero-height, GONE view hides it in the
                // dropdown, while the closed spinner can still show it as the selection.
                if (position == 0) {
                    TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    v = tv;
                } else {
                    // Pass convertView as null to prevent reuse of special case views
                    v = super.getDropDownView(position, null, parent);
                }

                // Hide the scroll bar; this does not prevent scrolling
                parent.setVerticalScrollBarEnabled(false);
                return v;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        bloodSpinner.setAdapter(adapter);

        // Selects the row whose label equals Profiler.blGroup; with no match the spinner stays on
        // its first entry, and with several matches the last one wins.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(Profiler.blGroup)) {
                bloodSpinner.setSelection(i);
            }
        }

        /** getting districts from server ......**/
        if (Utility.isNetworkAvailable(Settings.this)) {
            callDistrict();
        } else {
            Toast.makeText(getApplicationContext(), "There is No Network..",
                    Toast.LENGTH_SHORT).show();
            placeDialog.dismiss();
        }

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks rely on positions recorded by the city and area listeners, where 0
                // means the placeholder or that no listener has fired yet; the district itself is
                // not checked here.
                if(cityPosition==0){
                    city.requestFocus();
                    Toast.makeText(getApplicationContext(),"Please Select City", Toast.LENGTH_LONG).show();
                }else
                if(areaPosition==0){
                    area.requestFocus();
                    Toast.makeText(getApplicationContext(),"Please Select Area", Toast.LENGTH_LONG).show();
                }else
                {
                    progressDialogUi = ProgressDialog.show(Settings.this, "",
                            "Please wait...", true);
                    // getSelectedItem returns the label string, which is sent as it is.
                    // updateProfile runs on its own thread, so the dialog closes and navigation
                    // starts without waiting, and the toast and the progressDialogUi dismissal
                    // arrive later from that thread.
                    updateProfile(Profiler.macId, bloodSpinner.getSelectedItem().toString(), disId, cityId, areaId);
                    dialog.dismiss();
                	// Navigation back to the profile screen goes through MainController's static
                	// members, which also reset its row index and refresh its adapter.
                	MainController.closeMenuAndStartIntent(Profiler.class.toString());
                    MainController.RowIndexPosition = 0;
                	MainController.adapter.notifyDataSetChanged();
                }

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Sends the new blood group and location as path segments of a GET built by string
     * concatenation, so a null id appears as the text null. The reply is matched by substring:
     * "User Updated" shows success, "User Not Updated" shows failure, and any other reply only
     * dismisses progressDialogUi.
     */
    public void updateProfile(final String macid, final String
            bloodGroup, final String disId, final String cityId, final String areaId) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "http://api.example/BZ/index.php/api/updateUserProfile//macid/"
                            + macid + "/bloodgroup/" + bloodGroup + "/districtid/"
                            + disId + "/cityid/" + cityId
                            + "/areaid/" + areaId;

                    String responce = HttpGetRequest.CreateRequest(url);
                    // "User Not Updated" does not contain "User Updated" as a substring, so the
                    // two replies cannot both match.
                    if (responce.contains("User Updated")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Settings.this, "User Updated",
                                        Toast.LENGTH_LONG).show();
                                progressDialogUi.dismiss();
                            }
                        });

                    } else {
                        if (responce.contains("User Not Updated")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(Settings.this, "User Not Updated",
                                            Toast.LENGTH_LONG).show();
                                    progressDialogUi.dismiss();
                                }
                            });
                        }

                        // Runs for every reply other than success, including after the "User Not
                        // Updated" branch, so the progress dialog is dismissed whatever text came
                        // back.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialogUi.dismiss();
                            }
                        });
                    }

                } catch (Exception e) {
                    // Network, parsing or other errors end here and are reported to the user the
                    // same way as a failed update.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Settings.this, "User Not Updated",
                                    Toast.LENGTH_LONG).show();
                            progressDialogUi.dismiss();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Posts the retry toast to the UI thread because each caller is a catch block running on a
     * background thread.
     */
    private void showTryAgain() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Settings.this, "Please Try Again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the district JSON array on a new thread, builds PlaceInfo rows and labels, then
     * hands adapter binding, preselection and the selection listener to the UI thread. Any
     * exception, including a reply that is not an array, falls to the catch, which shows the retry
     * toast.
     */
    private void callDistrict() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "http://api.example/BZ/index.php/api/getDistrict";
                    String responce = HttpGetRequest.CreateRequest(url);
                    // The reply must be a JSON array of objects with dis_id and district; a
                    // missing key throws and aborts the whole load.
                    JSONArray jarray = new JSONArray(responce);
                    disList = new ArrayList<PlaceInfo>();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject c = jarray.getJSONObject(i);
                        PlaceInfo placeInfo = new PlaceInfo();
                        placeInfo
                                .setDistrictId(c.getString("dis_id"));
                        placeInfo.setDistrict(c.getString("district"));
                        disList.add(placeInfo);
                        // disList and districtList grow in step, so label i belongs to row i until
                        // the placeholder is inserted.
                        districtList.add(disList.get(i).getDistrict());
                    }
                    // Inserting the prompt at index 0 shifts every label by one, so row i of
                    // disList sits at spinner position i+1.
                    districtList.add(0, "Select District");
                    disAdapter = new ArrayAdapter<String>(
                            Settings.this,
                            android.R.layout.simple_spinner_item,
                            districtList) {
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = null;

                            if (position == 0) {
                                TextView tv = new TextView(getContext());
                                tv.setHeight(0);
                                tv.setVisibility(View.GONE);
                                v = tv;
                            } else {
                                // Pass convertView as null to prevent reuse of special case views
                                v = super.getDropDownView(position, null, parent);
                            }

                            // Hide the scroll bar; this does not prevent scrolling
                            parent.setVerticalScrollBarEnabled(false);
                            return v;
                        }
                    };
                    disAdapter
                            .setDropDownViewResource(R.layout.spinner_dropdown_item);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            district.setAdapter(disAdapter);
                            placeDialog.dismiss();

                            // Preselects the user's saved district. For example, with rows whose
                            // ids are 4 and 7 and Profiler.disId equal to 7, the match is at i = 1
                            // and position 2 is selected; with no match the placeholder stays
                            // selected.
                            for (int i = 0; i < disList.size(); i++) {
                                if (disList.get(i)
                                        .getDistrictId().equals(Profiler.disId)) {
                                    district.setSelection(i + 1);
                                    break;
                                } else {
                                    continue;
                                }
                            }

                            // Attached after the preselection; each real choice stores disId and
                            // reloads cities, while the placeholder only disables the city
                            // spinner.
                            district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {

                                    arg2 = arg0.getSelectedItemPosition();

                                    if (arg2 == 0) {

                                        city.setEnabled(false);
                                    } else {

                                        city.setEnabled(true);
                                        // Subtracting one maps the spinner position back to the
                                        // list index, so position 2 becomes disList index 1.
                                        arg2 = arg0
                                                .getSelectedItemPosition() - 1;
                                        disId = disList.get(arg2)
                                                .getDistrictId();
                                        if (Utility
                                                .isNetworkAvailable(Settings.this)) {
                                            // Clears the lists held by the current adapters;
                                            // callCity and callArea then replace cityList and
                                            // areaList with new lists.
                                            cityList.clear();
                                            areaList.clear();
                                            callCity(disId);
                                        } else {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "There is No Network..",
                                                    Toast.LENGTH_SHORT).show();
                                        }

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
                    // Dismisses the wait dialog before the retry toast so that a failed load does
                    // not leave it showing.
                    placeDialog.dismiss();
                    e.printStackTrace();
                    showTryAgain();
                }
            }
        }).start();

    }

    /**
     * Works like callDistrict one level down. It shows its own wait dialog, loads the cities of
     * distId, preselects Profiler.cityId, and sets a listener that records cityPosition and cityId
     * and then loads areas. placeDialog is replaced here, so the field points at the latest load.
     */
    private void callCity(String distId) {
        placeDialog = ProgressDialog.show(Settings.this, "", "Plaease Wait...",
                true);
        new Thread(new Runnable() {
            public void run() {

                try {
                    String url = "http://api.example/BZ/index.php/api/getCity/districtid/" + distId;
                    String responce = HttpGetRequest.CreateRequest(url);
                    JSONArray jarray = new JSONArray(responce);
                    ctList = new ArrayList<PlaceInfo>();
                    // A new list replaces cityList, so the adapter built below does not share its
                    // backing list with the previous city adapter.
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
                            Settings.this,
                            android.R.layout.simple_spinner_item,
                            cityList) {
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = null;

                            if (position == 0) {
                                TextView tv = new TextView(getContext());
                                tv.setHeight(0);
                                tv.setVisibility(View.GONE);
                                v = tv;
                            } else {
                                // Pass convertView as null to prevent reuse of special case views
                                v = super.getDropDownView(position, null, parent);
                            }

                            // Hide the scroll bar; this does not prevent scrolling
                            parent.setVerticalScrollBarEnabled(false);
                            return v;
                        }
                    };
                    cityAdapter
                            .setDropDownViewResource(R.layout.spinner_dropdown_item);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            city.setAdapter(cityAdapter);
                            placeDialog.dismiss();

                            for (int i = 0; i < ctList.size(); i++) {
                                if (ctList.get(i)
                                        .getCityId().equals(Profiler.cityId)) {
                                    // Uses the same offset as the districts: row i shows at
                                    // position i+1.
                                    city.setSelection(i + 1);
                                    break;
                                } else {
                                    continue;
                                }
                            }

                            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                                    // Recorded for the submit check before anything else, so
                                    // choosing the placeholder sets it to 0.
                                    cityPosition= city.getSelectedItemPosition();
                                    arg2 = arg0.getSelectedItemPosition();

                                    // Choosing the placeholder clears cityId and still calls
                                    // callArea with null, which becomes the text null in the URL,
                                    // then disables the area spinner.
                                    if (arg2 == 0) {
                                        cityId = null;
                                        callArea(cityId);
                                        area.setEnabled(false);
                                    } else {
                                        area.setEnabled(true);
                                        arg2 = arg0.getSelectedItemPosition() - 1;
                                        // A real choice stores the city id and reloads areas only
                                        // when the network is up; otherwise the previous area list
                                        // stays bound.
                                        cityId = ctList.get(arg2).getCityId();
                                        if (Utility.isNetworkAvailable(Settings.this)) {
                                            areaList.clear();
                                            callArea(cityId);
                                        } else {
                                            Toast.makeText(getApplicationContext(),
                                                    "There is No Network..",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });

                        }
                    });

                } catch (Exception e) {
                    placeDialog.dismiss();
                    e.printStackTrace();
                    showTryAgain();
                }

            }
        }).start();

    }

    /**
     * Loads the areas of one city on a new thread, binds them to the area spinner, preselects
     * Profiler.areaId, and records areaPosition and areaId on each selection. Its catch dismisses
     * the wait dialog and shows the retry toast.
     */
    private void callArea(String cityId) {

        placeDialog = ProgressDialog.show(Settings.this, "", "Please Wait...",
                true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "http://api.example/BZ/index.php/api/getArea/cityid/"
                            + cityId;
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
                            Settings.this,
                            android.R.layout.simple_spinner_item,
                            areaList) {
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            View v = null;

                            if (position == 0) {
                                TextView tv = new TextView(getContext());
                                tv.setHeight(0);
                                tv.setVisibility(View.GONE);
                                v = tv;
                            } else {
                                // Pass convertView as null to prevent reuse of special case views
                                v = super.getDropDownView(position, null, parent);
                            }

                            // Hide the scroll bar; this does not prevent scrolling
                            parent.setVerticalScrollBarEnabled(false);
                            return v;
                        }
                    };
                    areaAdapter
                            .setDropDownViewResource(R.layout.spinner_dropdown_item);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            area.setAdapter(areaAdapter);
                            placeDialog.dismiss();

                            for (int i = 0; i < aList.size(); i++) {
                                if (aList.get(i)
                                        .getAreaId().equals(Profiler.areaId)) {
                                    area.setSelection(i + 1);
                                    break;
                                } else {
                                    continue;
                                }
                            }

                            area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                @Override
                                public void onItemSelected(
                                        AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                                    // Stored before the check, so choosing the placeholder sets
                                    // areaPosition to 0 and blocks submit, while areaId keeps its
                                    // previous value.
                                    areaPosition = area.getSelectedItemPosition();
                                    arg2 = arg0.getSelectedItemPosition();
                                    if (arg2 != 0) {
                                        area.setEnabled(true);
                                        // The position minus one indexes aList, so position 1 is
                                        // the first area.
                                        arg2 = arg0.getSelectedItemPosition() - 1;
                                        areaId = aList.get(arg2).getAreaId();
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });

                        }
                    });

                } catch (Exception e) {
                    placeDialog.dismiss();
                    e.printStackTrace();
                    showTryAgain();
                }

            }
        }).start();

    }

    /**
     * Click target for the main layout set up in getProfile; taps there are consumed and nothing
     * else happens.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Handles both steps of the photo flow only when the result is RESULT_OK, so cancelled picks
     * and crops are ignored. Request code 1 covers the gallery pick started in uploadPhotoDialog
     * and leads to performCrop; PIC_CROP reads the cropped bitmap from the "data" extra and shows
     * it in imageView.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
               // get the Uri for the picked image
                picUri = data.getData();
               // carry out the crop operation
                performCrop();
               }
            else if(requestCode == PIC_CROP){
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                thePic = extras.getParcelable("data");
                //display the returned cropped image
                imageView.setImageBitmap(thePic);
               }}}

	/**
	 * Asks an app that handles the crop action to cut picUri to a 1:1 square of 256 by 256 pixels
	 * and, because return-data is true, to return it as a bitmap in the result extras. If no app
	 * handles the action, startActivityForResult throws ActivityNotFoundException and a toast is
	 * shown instead.
	 */
	private void performCrop(){
   try {
       //call the standard crop action intent (the user device may not support it)
      Intent cropIntent = new Intent("com.android.camera.action.CROP");
       //indicate image type and Uri
      cropIntent.setDataAndType(picUri, "image/*");
       //set crop properties
      cropIntent.putExtra("crop", "true");
       //indicate aspect of desired crop
      cropIntent.putExtra("aspectX", 1);
      cropIntent.putExtra("aspectY", 1);
       //indicate output X and Y
      cropIntent.putExtra("outputX", 256);
      cropIntent.putExtra("outputY", 256);
       //retrieve data on return
     cropIntent.putExtra("return-data", true);
       //start the activity - we handle returning in onActivityResult
      startActivityForResult(cropIntent, PIC_CROP);
   }
    //respond to users whose devices do not support the crop action
    catch(ActivityNotFoundException anfe){
      String errorMessage = "Whoops - your device doesn't support the crop action!";
      Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
      toast.show();
   }}

    /**
     * Reads the preview bitmap, scales it to 150 by 150, encodes it as PNG and then Base64, and
     * POSTs it form-encoded with Profiler.macId on a new thread. Only a reply that trims to
     * exactly "success" counts as uploaded, and every outcome dismisses both dialogs and returns
     * to the profile screen.
     */
    private void uploadImage() {
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The 256 by 256 crop is reduced to 150 by 150, and filter false scales without bilinear
        // filtering.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 150, 150,
                false);
        // PNG is lossless, so the quality value 50 is ignored by the compressor.
        bitmapResized.compress(Bitmap.CompressFormat.PNG, 50, stream);
        byte[] byte_arr = stream.toByteArray();
        String image_str = Base64.encodeBytes(byte_arr);
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("image", image_str));
        nameValuePairs.add(new BasicNameValuePair("macid", Profiler.macId));
        final Thread t = new Thread(new Runnable() {
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                try
                {
                    System.out.println("I am in tryy");
                    HttpPost httppost = new HttpPost("http://api.example/upload/uploadPhoto.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    String responseText = HttpGetRequest.convertResponseToString(response);
                    if(responseText.trim().equals("success"))
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Settings.this,"Image Uploaded", Toast.LENGTH_LONG).show();
                                progressDialogUi.dismiss();
                                // Set on success and on an unexpected reply, but not when the
                                // request throws.
                                Profiler.isSet=true;
                                dialog.dismiss();
                                MainController.closeMenuAndStartIntent(Profiler.class.toString());
                                MainController.RowIndexPosition = 0;
                                MainController.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialogUi.dismiss();
                                Profiler.isSet=true;
                                MainController.closeMenuAndStartIntent(Profiler.class.toString());
                                MainController.RowIndexPosition = 0;
                                MainController.adapter.notifyDataSetChanged();
                                dialog.dismiss();
                                Toast.makeText(Settings.this,"image Upload Error", Toast.LENGTH_LONG).show();
                            }
                        });}}
                catch(Exception e)
                {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialogUi.dismiss();
                            MainController.closeMenuAndStartIntent(Profiler.class.toString());
                            MainController.RowIndexPosition = 0;
                            MainController.adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            Toast.makeText(Settings.this,"Upload Error", Toast.LENGTH_LONG).show();
                        }
                    });}
                finally
                {
                    // Runs after every outcome and releases the connections of this client, which
                    // is created for each upload.
                    httpclient.getConnectionManager().shutdown();
                }}});
        t.start();

    }

    /**
     * Leaves through MainController instead of the default handling; super is not called, so the
     * platform's default back action does not run here.
     */
    public void onBackPressed() {
        MainController.closeMenuAndStartIntent(Profiler.class.toString());
        MainController.RowIndexPosition = 0;
        MainController.adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the header from Profiler, before super.onResume, each time the activity resumes,
     * including when the gallery and crop activities return.
     */
    protected void onResume() {
        getProfile();
        super.onResume();
    }
    }
