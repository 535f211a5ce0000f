package net.miterix.bloodline;

import static net.miterix.bloodline.BloodRequestTest.awaitText;
import static net.miterix.bloodline.BloodRequestTest.current;
import static net.miterix.bloodline.BloodRequestTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import standin.BloodServer;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

	private BloodServer server;
	private MainController main;

	@Before
	public void startMainScreen() throws Exception {
		server = BloodServer.start();
		Host.prepare();
		Host.register("Asha Patel", "9876543210", "A+", "1");
		Host.register("Ravi Shah", "9876500000", "B+", "1");
		main = Host.main(MainScreenTest.ASHA, new Intent());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Activity open(int row, Class<? extends Activity> screen) {
		MainScreenTest.pickRow(main, row);
		assertEquals(screen.toString(), MainScreenTest.screen(main));
		return current(main);
	}

	private Activity profile() {
		return main.getLocalActivityManager().getActivity(Profiler.class.toString());
	}

	@Test
	public void profileShowsTheServersProfileAndItsButtonsOpenTheirScreens() {
		Activity profile = profile();
		assertEquals("Asha Patel", text(profile, R.id.profile_name));
		assertEquals("Ahmedabad", text(profile, R.id.profile_location));
		assertEquals("A+", text(profile, R.id.profile_blood));
		assertEquals("0", text(profile, R.id.txtnooffdonation));
		assertEquals("0", text(profile, R.id.txtnooffreceipt));
		ImageView picture = (ImageView) profile.findViewById(R.id.profile_pic);
		assertEquals(R.drawable.avtar, shadowOf(picture.getDrawable()).getCreatedFromResId());
		int[][] buttons = {{R.id.btn_blood_doneton_history, 5, R.drawable.donation_history_on},
				{R.id.btn_feedback, 6, R.drawable.feedback_on}, {R.id.btn_doner_near_me, 7, R.drawable.members_list_on}};
		Class<?>[] screens = {DonationHistory.class, FeedbackClass.class, MemberLookup.class};
		for (int i = 0; i < buttons.length; i++) {
			profile.findViewById(buttons[i][0]).performClick();
			assertEquals(screens[i].toString(), MainScreenTest.screen(main));
			assertEquals(buttons[i][2], MainScreenTest.icon(main, buttons[i][1]));
			MainScreenTest.pickRow(main, 0);
		}
	}

	@Test
	public void changedDetailsReachTheServerAndTheProfile() {
		Activity settings = open(8, Settings.class);
		assertEquals("Asha Patel", text(settings, R.id.profile_name));
		settings.findViewById(R.id.btn_Change_detail).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner blood = (Spinner) dialog.findViewById(R.id.bloodgroupspin);
		Spinner area = (Spinner) dialog.findViewById(R.id.areaspin);
		assertEquals("A+", blood.getSelectedItem());
		Host.await("the user's place", () -> "Navrangpura".equals(area.getSelectedItem()));
		assertEquals("Ahmedabad", ((Spinner) dialog.findViewById(R.id.districtspin)).getSelectedItem());
		assertEquals("Ahmedabad", ((Spinner) dialog.findViewById(R.id.cityspin)).getSelectedItem());
		Host.choose(blood, "O-");
		Host.choose(area, "Satellite");
		dialog.findViewById(R.id.btn_submit).performClick();
		assertEquals(Profiler.class.toString(), MainScreenTest.screen(main));
		Host.awaitToast("User Updated");
		assertEquals("O-", server.user(MainScreenTest.ASHA).get("bloodgroup"));
		assertEquals("3", server.user(MainScreenTest.ASHA).get("area_id"));
		MainScreenTest.pickRow(main, 9); // Profile reloaded as the update went out: show it again
		MainScreenTest.pickRow(main, 0);
		awaitText(profile(), R.id.profile_blood, "O-");
	}

	/** Opens Settings' details, once they show the user's place. */
	private Dialog details() {
		open(8, Settings.class).findViewById(R.id.btn_Change_detail).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner area = (Spinner) dialog.findViewById(R.id.areaspin);
		Host.await("the user's place", () -> "Navrangpura".equals(area.getSelectedItem()));
		return dialog;
	}

	@Test
	public void detailsWithoutAnAreaAreRefused() {
		Dialog dialog = details();
		Spinner area = (Spinner) dialog.findViewById(R.id.areaspin);
		Host.choose((Spinner) dialog.findViewById(R.id.cityspin), "Sanand");
		Host.await("Sanand's areas", () -> "Select Area".equals(area.getSelectedItem()) && area.getCount() == 3);
		dialog.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please Select Area", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.user(MainScreenTest.ASHA).get("area_id"));
	}

	@Test
	public void anotherDistrictOffersNoAreasOfTheOldCity() {
		Dialog dialog = details();
		Host.choose((Spinner) dialog.findViewById(R.id.districtspin), "Surat");
		Host.awaitOnlyAreaPlaceholder((Spinner) dialog.findViewById(R.id.areaspin));
	}

	@Test
	public void placesWithoutTheServerSayPleaseTryAgain() {
		Activity settings = open(8, Settings.class);
		server.stop();
		settings.findViewById(R.id.btn_Change_detail).performClick();
		Host.awaitToast("Please Try Again");
	}

	@Test
	public void detailsWithoutTheServerSayUserNotUpdated() {
		Dialog dialog = details();
		server.stop();
		dialog.findViewById(R.id.btn_submit).performClick();
		Host.await("User Not Updated", () -> ShadowToast.showedToast("User Not Updated"));
	}

	@Test
	public void profileWithoutTheServerSaysSoAndTheOtherScreensStillOpen() throws Exception {
		server.stop();
		Profiler.image = Profiler.blGroup = Profiler.disId = Profiler.cityId = Profiler.areaId = null; // no profile yet, as in a new process
		MainController main = Robolectric.buildActivity(MainController.class, new Intent()).setup().get();
		Host.awaitToast("Please Try Again");
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		server = BloodServer.start();
		for (int row : new int[] {4, 5, 8}) {
			MainScreenTest.pickRow(main, row);
		}
		current(main).findViewById(R.id.btn_Change_detail).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Host.choose((Spinner) dialog.findViewById(R.id.districtspin), "Ahmedabad");
		Host.choose((Spinner) dialog.findViewById(R.id.cityspin), "Sanand");
	}

	@Test
	public void pickedAndCroppedPictureIsUploadedAndShown() {
		Activity settings = open(8, Settings.class);
		settings.findViewById(R.id.btn_Change_pic).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_submit).performClick();
		assertEquals("Please Select Image", ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.profile_pic).performClick();
		ShadowActivity host = Shadow.extract(main);
		IntentForResult pick = host.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		shadowOf(settings).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
				new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("7").build()));
		IntentForResult crop = host.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(settings).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView chosen = (ImageView) dialog.findViewById(R.id.profile_pic);
		assertEquals(cropped, ((BitmapDrawable) chosen.getDrawable()).getBitmap());

		dialog.findViewById(R.id.btn_submit).performClick();
		Host.awaitToast("Image Uploaded");
		assertNotEquals("", server.user(MainScreenTest.ASHA).get("image"));
		assertEquals(Profiler.class.toString(), MainScreenTest.screen(main));
		ImageView picture = (ImageView) profile().findViewById(R.id.profile_pic);
		Host.await("the new picture", () -> picture.getDrawable() instanceof BitmapDrawable
				&& shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.avtar);
	}

	@Test
	public void feedbackNeedsTextThenReachesTheServer() {
		Activity feedback = open(6, FeedbackClass.class);
		feedback.findViewById(R.id.submit).performClick();
		assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());
		((TextView) feedback.findViewById(R.id.feedback_box)).setText("Quick help, thanks");
		feedback.findViewById(R.id.submit).performClick();
		Host.awaitToast("Thanks for your feedback");
		assertEquals("Quick help, thanks", server.feedback().get(0).get("massge"));
		assertEquals(Profiler.class.toString(), MainScreenTest.screen(main));
	}

	@Test
	public void feedbackWithoutTheServerSaysItWasNotSent() {
		Activity feedback = open(6, FeedbackClass.class);
		((TextView) feedback.findViewById(R.id.feedback_box)).setText("Quick help, thanks");
		server.stop();
		feedback.findViewById(R.id.submit).performClick();
		Host.awaitToast("Your FeedBack Not send");
	}

	@Test
	public void helpShowsEnglishThenGujaratiAndHindiInTheirFonts() {
		Activity help = open(9, Help.class);
		TextView text = (TextView) help.findViewById(R.id.txtfild);
		assertTrue(text.getText().toString().startsWith("Menu\n\nHome:"));
		help.findViewById(R.id.txtguj).performClick();
		assertEquals("guj.ttf", font(text));
		assertTrue(text.getText().toString().startsWith("\u00d1\u00e7K\u00d2 \u00d1\u00eb\u00cc\u00e7\u00f0\n\n-\t\u00da\u00ed\u00d1\n. \u00e1\u00ebp"));
		help.findViewById(R.id.txthin).performClick();
		assertEquals("hin.ttf", font(text));
		assertTrue(text.getText().toString().startsWith("\u00d1\u00e7K\u00d2 \u00d1\u00eb\u00cc\u00e7\u00f0\n\n-\t\u00da\u00ed\u00d1\n. \u00e1p\u00d4"));
		help.findViewById(R.id.txteng).performClick();
		assertTrue(text.getText().toString().startsWith("Menu\n\nHome:"));
	}

	private static String font(TextView text) {
		return ((ShadowTypeface) Shadow.extract(text.getTypeface())).getFontDescription()
				.getFamilyName();
	}
}
