/*
 * Looks in each incoming SMS for the verification prefix and passes the trimmed rest of the body
 * to LoginActivity.setLogin. The match is case-sensitive and anchored at the start, so a body with
 * any text before the prefix is ignored.
 */
package net.miterix.bloodline.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import net.miterix.bloodline.LoginActivity;

// Hands the code of the verification SMS to the login screen
public class SmsReceiver extends BroadcastReceiver {

	private static final String CODE_TEXT = "your verification code of bloodzone is ";

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String body = message.getMessageBody();
			// Example: "your verification code of bloodzone is 4821 " hands "4821" to setLogin.
			if (body != null && body.startsWith(CODE_TEXT)) {
				LoginActivity.setLogin(body.substring(CODE_TEXT.length()).trim());
			}
		}
	}
}
