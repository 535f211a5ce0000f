package net.miterix.bloodline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BloodServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static final String ASHA = "0919876543210";

	private BloodServer server;

	@Before
	public void startServer() throws Exception {
		server = BloodServer.start();
		Host.prepare();
		Host.register("Asha Patel", "9876543210", "A+", "1");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String screen(MainController main) {
		return main.getTabHost().getCurrentTabTag();
	}

	static String title(MainController main) {
		return ((TextView) main.findViewById(R.id.headerTitle)).getText().toString();
	}

	static boolean menuOpen(MainController main) {
		View overlay = main.findViewById(R.id.contentOverlay);
		int margin = ((RelativeLayout.LayoutParams) main.findViewById(R.id.tabLayout).getLayoutParams()).leftMargin;
		assertEquals(overlay.getVisibility() == View.VISIBLE, margin > 0);
		return margin > 0;
	}

	static void pickRow(MainController main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
	}

	static int icon(MainController main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.menu_listview);
		View item = menu.getAdapter().getView(row, null, menu);
		return shadowOf(item.findViewById(R.id.menu_imageView).getBackground()).getCreatedFromResId();
	}

	@Test
	public void profileShowsFirstAndTheMenuOpensByTapSwipeAndClosesByBack() {
		MainController main = Host.main(ASHA, new Intent());
		assertEquals(Profiler.class.toString(), screen(main));
		assertEquals("Profile", title(main));
		View button = main.findViewById(R.id.menuButton);
		View header = main.findViewById(R.id.header);
		Host.touch(button, 10, 10);
		assertTrue(menuOpen(main));
		Host.touch(button, 10, 10);
		assertFalse(menuOpen(main));
		Host.touch(header, 20, 400);
		assertTrue(menuOpen(main));
		Host.touch(header, 400, 20);
		assertFalse(menuOpen(main));
		Host.touch(button, 10, 10);
		main.onBackPressed();
		assertFalse(menuOpen(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuRowOpensItsScreenWithItsTitleAndLightsItsIcon() {
		MainController main = Host.main(ASHA, new Intent());
		assertEquals(R.drawable.home_on, icon(main, 0));
		pickRow(main, 9);
		assertEquals(Help.class.toString(), screen(main));
		assertEquals("Help", title(main));
		assertEquals(R.drawable.help_on, icon(main, 9));
		assertEquals(R.drawable.home_off, icon(main, 0));
	}

	@Test
	public void broadcastRowShowsTheNoticeToOrdinaryUsersAndBackReturnsToProfile() {
		MainController main = Host.main(ASHA, new Intent());
		pickRow(main, 1);
		assertEquals(UnAuthorisedUsers.class.toString(), screen(main));
		assertEquals("Notice", title(main));
		BloodRequestTest.current(main).onBackPressed();
		assertEquals(Profiler.class.toString(), screen(main));
		assertEquals(R.drawable.home_on, icon(main, 0));
	}

	@Test
	public void broadcastRowOpensBroadcastForAuthorisedUsers() {
		server.setUserType(ASHA, "2");
		MainController main = Host.main(ASHA, new Intent());
		pickRow(main, 1);
		assertEquals(Broadcast.class.toString(), screen(main));
		assertEquals("Broadcast", title(main));
	}

	@Test
	public void notificationsOpenAlertsOrAcceptedRequests() {
		MainController main = Host.main(ASHA, new Intent().putExtra("alertOpen", "alert"));
		assertEquals(Alerts.class.toString(), screen(main));
		assertEquals(R.drawable.alerts_on, icon(main, 2));
		main = Host.main(ASHA, new Intent().putExtra("requestOpen", "request"));
		assertEquals(RequestAccepted.class.toString(), screen(main));
		assertEquals(R.drawable.request_accepted_on, icon(main, 4));
	}
}
