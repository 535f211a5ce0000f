/*
 * Covers the three ways LandingActivity ends its launch. With no network it shows a toast and
 * finishes. On a fresh install with no stored user it opens RegisterActivity. With a stored user
 * whose profile cannot be fetched it shows "Please Try Again". Each case ends with the activity
 * finishing. No BloodServer is started here, which is what makes the stored-user fetch fail.
 */
package net.miterix.bloodline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

	@Test
	public void withoutNetworkSaysSoAndFinishes() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network before setup means the activity's very first check already
		// sees no connection.
		shadowOf(manager).setActiveNetworkInfo(null);
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// Read at once rather than awaited: this toast is already shown when setup returns.
		assertEquals("There is No Network..", ShadowToast.getTextOfLatestToast());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void freshInstallOpensRegistration() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void storedUserWithoutTheServerSaysSoAndFinishes() {
		Host.storeUser("0919876543210");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// Awaited rather than read at once, since this toast only appears after setup has
		// returned.
		Host.awaitToast("Please Try Again");
		assertTrue(landing.isFinishing());
	}
}
