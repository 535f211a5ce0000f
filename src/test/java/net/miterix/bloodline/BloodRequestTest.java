/*
 * Runs the blood request flow end to end under Robolectric against a local BloodServer. A
 * requester broadcasts, donors of the group in that area see alerts and accept or ignore them, and
 * the requester's accepted list, the donation history and the profile counts follow. Each test
 * starts its own server and registers the same four members, so records from one test never reach
 * another. The last two tests watch the alert and acceptance services' polling threads in real
 * time, not through the main looper.
 */
package net.miterix.bloodline;

import static net.miterix.bloodline.MainScreenTest.pickRow;
import static net.miterix.bloodline.MainScreenTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.miterix.bloodline.utils.AlertService;
import net.miterix.bloodline.utils.RequestAcceptService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BloodServer;

/** Broadcast, alerts, accepted requests, donation history and the services that notify of them. */
@RunWith(RobolectricTestRunner.class)
public class BloodRequestTest {

	/**
	 * Each id is "091" followed by the member's mobile, as Host.register builds the macid, so RAVI
	 * is the member registered with 9000000001.
	 */
	static final String RAVI = "0919000000001", ASHA = "0919000000002", MEENA = "0919000000003", KIRAN = "0919000000004";

	private BloodServer server;

	@Before
	public void startServer() throws Exception {
		// Host.prepare must run before any activity is built. The server is stopped in stopServer,
		// so alerts and acceptances never carry over.
		server = BloodServer.start();
		Host.prepare();
		registerMembers();
		// Only Ravi is given user type "2", and every broadcast in these tests is made as Ravi.
		server.setUserType(RAVI, "2");
	}

	/** Ravi in area 1, Asha and Meena in area 2, Kiran in area 3; the member tests share them. */
	static void registerMembers() throws Exception {
		Host.register("Ravi Shah", "9000000001", "O+", "1");
		Host.register("Asha Patel", "9000000002", "A+", "2");
		Host.register("Meena Joshi", "9000000003", "A+", "2");
		Host.register("Kiran Desai", "9000000004", "A+", "3");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * MainController hosts its screens as child activities, so the visible screen comes from its
	 * LocalActivityManager.
	 */
	static Activity current(MainController main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void awaitText(Activity screen, int id, String text) {
		Host.await(text, () -> text.equals(text(screen, id)));
	}

	/** Taps a row of a list; returns the dialog it opened, if any. */
	static Dialog tapRow(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		// Builds the row view from the adapter so the click does not depend on the list having
		// been laid out. Idling the looper then lets the click handler show its dialog.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
		// If the tap opened no dialog, this is whichever dialog was shown last, possibly from an
		// earlier step.
		return ShadowDialog.getLatestDialog();
	}

	static String rowName(Activity screen, int listId, int row) {
		ListView list = (ListView) screen.findViewById(listId);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.editname)).getText().toString();
	}

	/** A details dialog names the member and group, and a tap on its mobile number calls it. */
	static void assertDetailsCall(Dialog details, String name, String group, String mobile) {
		assertEquals(name, text(details.findViewById(R.id.profile_name)));
		assertEquals(group, text(details.findViewById(R.id.profile_blood)));
		details.findViewById(R.id.txt_mobile).performClick();
		// The expected start is ACTION_CALL with data "tel:" followed by the plain number, e.g.
		// tel:9000000003.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + mobile, call.getDataString());
	}

	/** Ravi's Broadcast screen, filled but for what the test leaves out. */
	private Broadcast broadcastScreen(String units, String mobile, String group, String... place) {
		MainController main = Host.main(RAVI, new Intent());
		pickRow(main, 1);
		Broadcast screen = (Broadcast) current(main);
		// A null units or group leaves that spinner on its first entry, and no place names skip
		// the place spinners, so each validation message can be reached on its own.
		if (units != null) {
			Host.choose((Spinner) screen.findViewById(R.id.txtbloodunit), units);
		}
		((EditText) screen.findViewById(R.id.txtmobile)).setText(mobile);
		if (group != null) {
			Host.choose((Spinner) screen.findViewById(R.id.bloodgroupspin), group);
		}
		Host.choosePlace(screen, place);
		return screen;
	}

	private static String broadcast(Broadcast screen) {
		screen.findViewById(R.id.btnbroadcast).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Ravi asks for two units of A+ in Maninagar. */
	private void requestBlood() {
		// Of the three A+ members, Maninagar must reach exactly Asha and Meena, as
		// broadcastAlertsEveryDonorOfTheGroupInTheArea checks.
		broadcast(broadcastScreen("2", "9000000001", "A+", "Ahmedabad", "Ahmedabad", "Maninagar"));
		Host.awaitToast("Recquest Send");
	}

	/** The donor opens Alerts, taps the row and accepts. */
	private MainController accept(String donor, int row, String toast) {
		MainController main = Host.main(donor, new Intent());
		pickRow(main, 2);
		Alerts alerts = (Alerts) current(main);
		// Waits until the list holds more than row entries, so tapping index row stays inside the
		// adapter; row 1 needs two alerts.
		Host.await("the alerts", () -> ((ListView) alerts.findViewById(R.id.memlistview)).getCount() > row);
		tapRow(alerts, R.id.memlistview, row).findViewById(R.id.butaccept).performClick();
		Host.awaitToast(toast);
		return main;
	}

	static List<String> alerted(BloodServer server) {
		// Keeps the server's order, so the assertions compare ordered lists of macids.
		return server.alerts().stream().map(a -> a.get("macid")).toList();
	}

	@Test
	public void broadcastAlertsEveryDonorOfTheGroupInTheArea() {
		requestBlood();
		assertEquals(List.of(ASHA, MEENA), alerted(server));
	}

	@Test
	public void broadcastRefusesEachMissingChoiceAnUnknownContactAndAnAreaWithoutDonors() {
		// Each click shows the next check in turn: units, mobile, group, district, city, area.
		// Filling one field at a time proves that order. Then 9999999999 matches no member, and
		// Ravi's number with B- finds no donor, since nobody registered is B-.
		Broadcast screen = broadcastScreen(null, "", null);
		assertEquals("Please Enter No of units", broadcast(screen));
		Host.choose((Spinner) screen.findViewById(R.id.txtbloodunit), "1");
		assertEquals("Enter Mobile No", broadcast(screen));
		((EditText) screen.findViewById(R.id.txtmobile)).setText("9999999999");
		assertEquals("Please Select Bloodgroup", broadcast(screen));
		Host.choose((Spinner) screen.findViewById(R.id.bloodgroupspin), "B-");
		assertEquals("Please Select District", broadcast(screen));
		Host.choosePlace(screen, "Ahmedabad");
		assertEquals("Please Select City", broadcast(screen));
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad");
		assertEquals("Please Select Area", broadcast(screen));
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad", "Maninagar");
		broadcast(screen);
		Host.awaitToast("Broadcast User Not Found");
		((EditText) screen.findViewById(R.id.txtmobile)).setText("9000000001");
		broadcast(screen);
		Host.awaitToast("There is no Donor");
		assertTrue(server.alerts().isEmpty());
	}

	@Test
	public void anotherDistrictOffersNoAreaOfTheCityChosenBefore() {
		// A new district after a full Maninagar choice must reset the area spinner to its
		// placeholder rather than keep Ahmedabad's areas.
		Broadcast screen = broadcastScreen(null, "", null, "Ahmedabad", "Ahmedabad", "Maninagar");
		Spinner areas = (Spinner) screen.findViewById(R.id.areaspin);
		Host.choose((Spinner) screen.findViewById(R.id.districtspin), "Surat");
		Host.awaitOnlyAreaPlaceholder(areas);
	}

	@Test
	public void donorAcceptsAnAlertOnceAndProfileShowsAgain() {
		requestBlood();
		MainController main = Host.main(ASHA, new Intent());
		pickRow(main, 2);
		Alerts alerts = (Alerts) current(main);
		awaitText(alerts, R.id.total_member, "Total Number of Alerts : 1");
		assertEquals("Ravi Shah", rowName(alerts, R.id.memlistview, 0));
		Dialog dialog = tapRow(alerts, R.id.memlistview, 0);
		assertEquals("Hello Mr/Ms.Asha Patel\n Mr/Ms.Ravi Shah From Maninagar\n requested you to donate 2"
				+ "\n unit of A+ve blood urgently.", text(dialog.findViewById(R.id.editname)));
		dialog.findViewById(R.id.butaccept).performClick();
		Host.awaitToast("Request Accepted..");
		assertEquals(Profiler.class.toString(), screen(main));
		Map<String, String> accepted = server.acceptances().get(0);
		// bid "1" is the first broadcast on this test's own server.
		assertEquals(List.of(ASHA, RAVI, "1"), List.of(accepted.get("donor"), accepted.get("requester"), accepted.get("bid")));
		// A second accept of the same alert is refused and leaves a single acceptance on record.
		accept(ASHA, 0, "Request Allready Accepted");
		assertEquals(1, server.acceptances().size());
	}

	@Test
	public void donorIgnoresAnAlertAndItIsGone() {
		requestBlood();
		MainController main = Host.main(MEENA, new Intent());
		pickRow(main, 2);
		Alerts alerts = (Alerts) current(main);
		awaitText(alerts, R.id.total_member, "Total Number of Alerts : 1");
		tapRow(alerts, R.id.memlistview, 0).findViewById(R.id.butignore).performClick();
		Host.awaitToast("Alert ignore");
		assertEquals(Profiler.class.toString(), screen(main));
		// Ignoring removes only Meena's alert on the server; Asha's stays.
		assertEquals(List.of(ASHA), alerted(server));
		awaitText(alerts, R.id.total_member, "No Alert Found");
		assertEquals(0, ((ListView) alerts.findViewById(R.id.memlistview)).getAdapter().getCount());
	}

	@Test
	public void requesterSeesTheDonorsWhoAcceptedAndCallsOne() {
		requestBlood();
		accept(ASHA, 0, "Request Accepted..");
		accept(MEENA, 0, "Request Accepted..");
		MainController main = Host.main(RAVI, new Intent());
		pickRow(main, 4);
		Activity accepted = current(main);
		awaitText(accepted, R.id.total_member, "Total Accepted Request : 2");
		assertEquals("Asha Patel", rowName(accepted, R.id.btnbroadcastrequest, 0));
		// Row 1 is Meena because the list keeps the order in which the donors accepted, with Asha
		// first.
		assertDetailsCall(tapRow(accepted, R.id.btnbroadcastrequest, 1), "Meena Joshi", "A+", "9000000003");
	}

	@Test
	public void eachAcceptanceAddsToTheDonorsHistoryAndBothProfileCounts() {
		requestBlood();
		MainController main = accept(ASHA, 0, "Request Accepted..");
		Activity profile = current(main);
		awaitText(profile, R.id.txtnooffdonation, "1");
		requestBlood();
		// The second broadcast gives Asha two alerts; the new one is row 1, while row 0 is the one
		// she has already accepted.
		main = accept(ASHA, 1, "Request Accepted..");
		awaitText(current(main), R.id.txtnooffdonation, "2");
		pickRow(main, 5);
		Activity history = current(main);
		ListView list = (ListView) history.findViewById(R.id.btnbroadcastrequest);
		// The adapter stays null until the history has loaded, so its presence is checked before
		// the count.
		Host.await("the history", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Ravi Shah", rowName(history, R.id.btnbroadcastrequest, 1));
		main = Host.main(RAVI, new Intent());
		// Both requests came from Ravi, so he shows two receipts and no donations.
		assertEquals("2", text(current(main), R.id.txtnooffreceipt));
		assertEquals("0", text(current(main), R.id.txtnooffdonation));
	}

	@Test
	public void aUserWithNothingSeesTheNoneAnswers() {
		MainController main = Host.main(KIRAN, new Intent());
		pickRow(main, 2);
		awaitText(current(main), R.id.total_member, "No Alert Found");
		pickRow(main, 4);
		awaitText(current(main), R.id.total_member, "Request Not Found");
		pickRow(main, 5);
		Host.awaitToast("No Records Found");
	}

	@Test
	public void eachScreenSaysPleaseTryAgainWhenTheServerIsDown() {
		MainController main = Host.main(RAVI, new Intent());
		server.stop();
		// Rows 1, 2, 4 and 5 are the Broadcast, Alerts, accepted and history screens used above.
		// Resetting the toasts keeps an earlier "Please Try Again" from satisfying the next wait,
		// and each progress dialog must be closed.
		for (int row : new int[] {1, 2, 4, 5}) {
			ShadowToast.reset();
			pickRow(main, row);
			Host.awaitToast("Please Try Again");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Waits for a service's poll, which sleeps 10 s first. */
	static void awaitPoll(String what, BooleanSupplier condition) {
		// Waits in real time, since the services' threads do not run on the main looper; 30 s is
		// three times their first delay.
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The live threads that run the service's polling loop. */
	static long pollers(Class<?> service) {
		// Counts the threads whose stack holds a frame of one of the service's nested or anonymous
		// classes, named like AlertService$1. That is how a running loop is seen from outside.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(service.getName() + "$"))).count();
	}

	/** One poll at a time: it ends with the network, starts again with the service and stops when that is destroyed. */
	static void pollsOnceUntilDestroyed(ServiceController<?> service) {
		Class<?> type = service.get().getClass();
		assertEquals(1, pollers(type));
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// Dropping the network must end the loop. After the network is restored, start id 2 must
		// give exactly one new loop, not a second one beside an old loop.
		shadowOf(manager).setActiveNetworkInfo(null);
		awaitPoll("the poll to end with the network", () -> pollers(type) == 0);
		shadowOf(manager).setActiveNetworkInfo(network);
		service.startCommand(0, 2);
		awaitPoll("the poll to start again", () -> pollers(type) == 1);
		service.destroy();
		awaitPoll("the poll to stop", () -> pollers(type) == 0);
	}

	static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void alertServiceNotifiesOfNewAlertsOnce() {
		requestBlood();
		// Host.main makes Asha the stored user, the one the service polls for.
		Host.main(ASHA, new Intent());
		ServiceController<AlertService> service = Robolectric.buildService(AlertService.class).create().startCommand(0, 1);
		// Notification id 0 carries alerts. isnotify turning "0" in the server's record marks the
		// alert as notified, so it is not notified again.
		awaitPoll("the alert notification", () -> notification(0) != null
				&& "0".equals(server.alerts().get(0).get("isnotify")));
		Intent intent = opens(notification(0));
		assertEquals(MainController.class.getName(), intent.getComponent().getClassName());
		assertEquals("alert", intent.getStringExtra("alertOpen"));
		assertEquals("1", server.alerts().get(1).get("isnotify")); // Meena's, not polled
		pollsOnceUntilDestroyed(service);
	}

	@Test
	public void requestAcceptServiceNotifiesOfNewAcceptancesOnce() {
		requestBlood();
		accept(ASHA, 0, "Request Accepted..");
		Host.main(RAVI, new Intent());
		ServiceController<RequestAcceptService> service = Robolectric.buildService(RequestAcceptService.class).create()
				.startCommand(0, 1);
		// Acceptances use notification id 1 and alerts use id 0, so one never replaces the other.
		awaitPoll("the acceptance notification", () -> notification(1) != null
				&& "0".equals(server.acceptances().get(0).get("isnotify")));
		Intent intent = opens(notification(1));
		assertEquals(MainController.class.getName(), intent.getComponent().getClassName());
		assertEquals("request", intent.getStringExtra("requestOpen"));
		pollsOnceUntilDestroyed(service);
	}
}
