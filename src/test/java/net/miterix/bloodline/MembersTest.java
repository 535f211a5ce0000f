package net.miterix.bloodline;

import static net.miterix.bloodline.BloodRequestTest.awaitText;
import static net.miterix.bloodline.BloodRequestTest.assertDetailsCall;
import static net.miterix.bloodline.BloodRequestTest.current;
import static net.miterix.bloodline.BloodRequestTest.rowName;
import static net.miterix.bloodline.BloodRequestTest.tapRow;
import static net.miterix.bloodline.MainScreenTest.pickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BloodServer;

/** Member lookup and the authorised users' list. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	static final String RAVI = BloodRequestTest.RAVI, ASHA = BloodRequestTest.ASHA;

	private BloodServer server;

	@Before
	public void startServer() throws Exception {
		server = BloodServer.start();
		Host.prepare();
		BloodRequestTest.registerMembers();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static MemberLookup lookup(String macid) {
		MainController main = Host.main(macid, new Intent());
		pickRow(main, 7);
		return (MemberLookup) current(main);
	}

	private static String search(MemberLookup screen) {
		screen.findViewById(R.id.btnsearch).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asserts the failure was told and no "Please Wait" stays. */
	private static void assertToldToTryAgain() {
		Host.awaitToast("Please Try Again");
		assertFalse(Host.waiting());
	}

	@Test
	public void lookupFindsTheOtherMembersOfTheGroupInTheArea() {
		MemberLookup screen = lookup(ASHA);
		Host.choose((Spinner) screen.findViewById(R.id.bloodgroupspin), "A+");
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad", "Maninagar");
		search(screen);
		awaitText(screen, R.id.total_member, "Total Members : 1");
		assertEquals(1, ((ListView) screen.findViewById(R.id.memlistview)).getAdapter().getCount());
		assertEquals("Meena Joshi", rowName(screen, R.id.memlistview, 0));
	}

	@Test
	public void lookupRefusesEachMissingChoiceAndSaysWhenNobodyIsThere() {
		MemberLookup screen = lookup(RAVI);
		assertEquals("Please Select Bloodgroup", search(screen));
		Host.choose((Spinner) screen.findViewById(R.id.bloodgroupspin), "B+");
		assertEquals("Please Select District", search(screen));
		Host.choosePlace(screen, "Ahmedabad");
		assertEquals("Please Select City", search(screen));
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad");
		assertEquals("Please Select Area", search(screen));
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad", "Maninagar");
		search(screen);
		Host.awaitToast("No Member Found");
	}

	@Test
	public void anotherDistrictOffersOnlyItsAreaPlaceholder() {
		MemberLookup screen = lookup(RAVI);
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad", "Maninagar");
		Spinner area = (Spinner) screen.findViewById(R.id.areaspin);
		Host.choose((Spinner) screen.findViewById(R.id.districtspin), "Surat");
		Host.awaitOnlyAreaPlaceholder(area);
	}

	@Test
	public void aFailedSearchIsTold() {
		MemberLookup screen = lookup(ASHA);
		Host.choose((Spinner) screen.findViewById(R.id.bloodgroupspin), "A+");
		Host.choosePlace(screen, "Ahmedabad", "Ahmedabad", "Maninagar");
		server.stop();
		search(screen);
		assertToldToTryAgain();
	}

	@Test
	public void authorisedUsersAreListedAndOneIsCalled() {
		server.setUserType(RAVI, "2");
		MainController main = Host.main(ASHA, new Intent());
		pickRow(main, 3);
		AuthorisedUsers screen = (AuthorisedUsers) current(main);
		awaitText(screen, R.id.total_member, "Total Authorised Users : 1");
		assertEquals("Ravi Shah", rowName(screen, R.id.memlistview, 0));
		assertDetailsCall(tapRow(screen, R.id.memlistview, 0), "Ravi Shah", "O+", "9000000001");
	}

	@Test
	public void withoutAuthorisedUsersTheListSaysSo() {
		MainController main = Host.main(ASHA, new Intent());
		pickRow(main, 3);
		awaitText(current(main), R.id.total_member, "Authorised User Not Found");
	}

	@Test
	public void aFailedAuthorisedUsersLoadIsTold() {
		MainController main = Host.main(ASHA, new Intent());
		server.stop();
		pickRow(main, 3);
		assertToldToTryAgain();
	}
}
