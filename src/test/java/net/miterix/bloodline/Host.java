package net.miterix.bloodline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** What the tests and the start share: the host's tab fixes, waiting, the phone's SMS and screen reading. */
public final class Host {

	/** Let TabHost, its TabSpec and TabActivity run their own code, so the tabs start their activities. */
	@Implements(TabHost.class)
	public static class CallThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class CallThroughTabSpec {
	}

	@Implements(TabActivity.class)
	public static class CallThroughTabActivity extends ShadowActivityGroup {
	}

	/**
	 * SDK 35 asks the package manager about an SDK sandbox that Robolectric can't answer: turn that off. And let a
	 * spinner's choice reach its listener once, through layout, as on a device.
	 */
	public static void prepare() {
		// Set before any spinner is made, so every screen in the test gets the real selection.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(String what, BooleanSupplier condition) {
		// 400 rounds of 25 ms give at least ten seconds of waiting before the test fails.
		for (int i = 0; i < 400; i++) {
			// Idles first so results posted to the main thread are applied before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	public static void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the activity the given one asked for, as Android would. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Consumes the intent. If there is none, or it is for another class, the test fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next);
		return controller.setup().get();
	}

	public static void storeUser(String macid) {
		// commit writes at once, so an activity built next reads the user. "ISSET" holds the mac
		// id.
		RuntimeEnvironment.getApplication().getSharedPreferences("BloodLineSetting", Context.MODE_PRIVATE)
				.edit().putString("ISSET", macid).commit();
	}

	/** Registers a user on the stand-in, as RegisterActivity does. */
	public static void register(String name, String mobile, String group, String areaId) throws Exception {
		// Spaces become '+'. Password, district and city are fixed and only the area varies; the
		// mac id is "091" before the mobile.
		String url = "http://bloodline-api.example/BZ/index.php/api/register/user/" + name.replace(' ', '+')
				+ "/pass/123/macid/091" + mobile + "/gender/Male/bloodgroup/" + group + "/birthdate/1-1-1990/mobileno/"
				+ mobile + "/emailid/" + mobile + "@mail.example/districtid/1/cityid/1/areaid/" + areaId;
		// Opening the stream sends the GET. The answer is dropped, and a failure throws.
		new URL(url).openStream().close();
	}

	/** The phone's part: delivers a text the gateway was given to the app as an SMS broadcast. */
	public static void deliverSms(String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] head = {0x00, 0x04, 4, (byte) 0x81, 0x55, 0x65, 0x00, 0x00, 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00};
		pdu.write(head, 0, head.length); // no SMSC, SMS-DELIVER from 5556, GSM 7-bit, a time stamp
		byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
		pdu.write(body, 0, body.length);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// getMessagesFromIntent reads the PDUs and their format from these extras.
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Runs the receiver before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the main screen as the app does after log-in and waits for the profile of the stored user. */
	public static MainController main(String macid, Intent intent) {
		storeUser(macid);
		// Cleared so the wait below sees this user's profile, not one left by an earlier start.
		Profiler.name = null;
		MainController main = Robolectric.buildActivity(MainController.class, intent).setup().get();
		await("the profile", () -> Profiler.macId.equals(macid) && Profiler.name != null
				&& ((TextView) main.getLocalActivityManager().getActivity(Profiler.class.toString())
						.findViewById(R.id.profile_name)).getText().toString().equals(Profiler.name));
		return main;
	}

	/** Touches the view from x = from to x = to, as a finger would: a tap when both are the same. */
	public static void touch(View view, float from, float to) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 10, 0));
		// Four moves at quarter steps, 10 ms apart: from 0 to 100 gives 25, 50, 75 and 100. There
		// are none when from equals to, which makes a tap.
		for (int step = 1; step <= 4 && from != to; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE,
					from + (to - from) * step / 4, 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, to, 10, 0));
		// Advances a second so work the gesture posted with a delay gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Chooses a spinner's entry as a user would, once no "Please wait" shows. */
	public static void choose(Spinner spinner, String entry) {
		await(entry + " offered", () -> {
			// While a progress dialog shows, the entries may still be loading.
			if (waiting()) {
				return false;
			}
			for (int i = 0; i < spinner.getCount(); i++) {
				// Entries are matched by their text, and the first match is chosen.
				if (entry.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a "Please Wait" shows. */
	public static boolean waiting() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dismissed dialogs stay in the shown list, so only those still showing count.
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Waits until the area spinner offers only its placeholder. Reads the adapter itself: the spinner's count lags
	 * behind a list that a district change has just cleared.
	 */
	public static void awaitOnlyAreaPlaceholder(Spinner area) {
		await("only Select Area", () -> area.getAdapter().getCount() == 1 && "Select Area".equals(area.getAdapter().getItem(0)));
	}

	/** The texts a screen shows, spinner choices included. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// Hidden and gone views add nothing, and neither do their children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add(shown.toString());
			}
		} else if (view instanceof Spinner) {
			// This branch comes before the ViewGroup one, which a Spinner also matches, so its
			// entries are listed instead of its row views, as in "[Select Area | Maninagar]".
			List<String> entries = new ArrayList<>();
			for (int i = 0; i < ((Spinner) view).getCount(); i++) {
				entries.add(String.valueOf(((Spinner) view).getItemAtPosition(i)));
			}
			texts.add("[" + String.join(" | ", entries) + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Chooses district, city and area, as many as given, on a screen with the place spinners. */
	public static void choosePlace(Activity screen, String... names) {
		// Names go in the order district, city, area; more than three would overrun this array.
		int[] ids = {R.id.districtspin, R.id.cityspin, R.id.areaspin};
		Spinner areas = (Spinner) screen.findViewById(R.id.areaspin);
		for (int i = 0; i < names.length; i++) {
			choose((Spinner) screen.findViewById(ids[i]), names[i]);
			if (i == 0) { // the city's "Select City" loads an empty area list first: let it land before a city
				await("the area list", () -> areas.getCount() > 0);
			}
		}
	}

	private Host() {
	}
}
