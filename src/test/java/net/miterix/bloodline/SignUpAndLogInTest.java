package net.miterix.bloodline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BloodServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

	private BloodServer server;

	@Before
	public void startServer() throws Exception {
		server = BloodServer.start();
		Host.prepare();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void launchWithAKnownUserOpensTheMainScreenAfterTheTimer() throws Exception {
		Host.register("Asha Patel", "9876543210", "A+", "1");
		Host.storeUser("0919876543210");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Host.await("the timer", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(landing).peekNextStartedActivity() != null;
		});
		Host.follow(landing, MainController.class);
	}

	@Test
	public void launchWithAnUnknownUserOpensRegistration() {
		Host.storeUser("0910000000000");
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		Host.await("registration", () -> shadowOf(landing).peekNextStartedActivity() != null);
		Host.follow(landing, RegisterActivity.class);
	}

	private RegisterActivity fillRegistration(String firstName, String mobile) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.editfirstname)).setText(firstName);
		((EditText) register.findViewById(R.id.editlastname)).setText("Patel");
		Host.choose((Spinner) register.findViewById(R.id.editbloodgroup), "B+");
		Host.choose((Spinner) register.findViewById(R.id.editgender), "Female");
		Host.choose((Spinner) register.findViewById(R.id.disSpin), "Surat");
		Host.choose((Spinner) register.findViewById(R.id.citySpin), "Bardoli");
		Host.choose((Spinner) register.findViewById(R.id.areaSpin), "Tajpore");
		((EditText) register.findViewById(R.id.editdateofbirth)).setText("5-6-1991");
		((EditText) register.findViewById(R.id.editmobno)).setText(mobile);
		return register;
	}

	@Test
	public void registrationLoadsPlacesStoresTheUserAndOpensLogin() {
		RegisterActivity register = fillRegistration("Meera", "9123456780");
		register.findViewById(R.id.butlogin).performClick();
		Host.await("login", () -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("Meera Patel", server.user("0919123456780").get("name"));
		assertEquals("B+", server.user("0919123456780").get("bloodgroup"));
		assertEquals("10", server.user("0919123456780").get("area_id"));
		LoginActivity login = Host.follow(register, LoginActivity.class);
		assertEquals("9123456780", ((EditText) login.findViewById(R.id.txtbloodunit)).getText().toString());
	}

	@Test
	public void registrationMistakeShowsItsErrorAndSendsNothing() throws Exception {
		RegisterActivity register = fillRegistration("", "9123456780");
		register.findViewById(R.id.butlogin).performClick();
		assertEquals("Please Enter First Name", ((EditText) register.findViewById(R.id.editfirstname)).getError());
		Thread.sleep(200);
		assertNull(server.user("0919123456780"));
	}

	@Test
	public void registeringANumberTwiceIsRefused() throws Exception {
		Host.register("Ravi Shah", "9123456780", "O+", "1");
		RegisterActivity register = fillRegistration("Meera", "9123456780");
		register.findViewById(R.id.butlogin).performClick();
		Host.awaitToast("user already registered");
		assertEquals("Ravi Shah", server.user("0919123456780").get("name"));
	}

	private LoginActivity askForCode(String mobile) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtbloodunit)).setText(mobile);
		login.findViewById(R.id.btnsubmit).performClick();
		return login;
	}

	@Test
	public void logInWithAnUnregisteredNumberIsRefused() {
		askForCode("9000000001");
		Host.awaitToast("Mobile number not registered");
	}

	@Test
	public void logInByTheSmsCodeStoresTheUserAndOpensTheMainScreen() throws Exception {
		Host.register("Asha Patel", "9876543210", "A+", "1");
		LoginActivity login = askForCode("9876543210");
		List<String[]> sent = new ArrayList<>();
		Host.await("the SMS", () -> sent.addAll(server.takeOutbox()));
		assertEquals("9876543210", sent.get(0)[0]);
		Host.deliverSms(sent.get(0)[1]);
		assertEquals("0919876543210", RuntimeEnvironment.getApplication()
				.getSharedPreferences("BloodLineSetting", Context.MODE_PRIVATE).getString("ISSET", ""));
		Host.follow(login, MainController.class);
	}

	@Test
	public void logInWithAWrongCodeFails() throws Exception {
		Host.register("Asha Patel", "9876543210", "A+", "1");
		askForCode("9876543210");
		Host.await("the SMS", () -> !server.takeOutbox().isEmpty());
		Host.deliverSms("your verification code of bloodzone is 000000");
		assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherDistrictOffersNoAreasOfTheOldCity() {
		RegisterActivity register = fillRegistration("Meera", "9123456780");
		Host.choose((Spinner) register.findViewById(R.id.disSpin), "Ahmedabad");
		Spinner area = (Spinner) register.findViewById(R.id.areaSpin);
		Host.awaitOnlyAreaPlaceholder(area);
	}

	@Test
	public void placesWithoutTheServerSayPleaseTryAgain() {
		server.stop();
		Robolectric.buildActivity(RegisterActivity.class).setup();
		Host.awaitToast("Please Try Again");
	}

	@Test
	public void registrationWithoutTheServerSaysPleaseTryAgain() {
		RegisterActivity register = fillRegistration("Meera", "9123456780");
		server.stop();
		register.findViewById(R.id.butlogin).performClick();
		Host.awaitToast("Please Try Again");
	}

	@Test
	public void logInWithoutTheServerSaysPleaseTryAgain() {
		server.stop();
		askForCode("9876543210");
		Host.awaitToast("Please Try Again");
	}
}
