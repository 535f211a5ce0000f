package net.miterix.bloodline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BloodServer;

/** The start: launches the app as its host would, follows the screens it opens and prints the one it reaches. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		BloodServer server = BloodServer.start();
		try {
			Host.prepare();
			Activity screen = Robolectric.buildActivity(LandingActivity.class).setup().get();
			for (int quiet = 0; quiet < 30; quiet++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(25);
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					quiet = 0;
				}
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			for (String text : Host.texts(screen.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}
}
