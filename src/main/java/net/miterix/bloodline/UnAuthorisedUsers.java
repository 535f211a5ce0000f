/*
 * Only shows a fixed layout. Back hands navigation to MainController for the Profiler screen,
 * resets the shared row index and refreshes MainController's adapter.
 */
package net.miterix.bloodline;

import android.app.Activity;
import android.os.Bundle;

public class UnAuthorisedUsers extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadcast_dialog);
	}

	@Override
	public void onBackPressed() {
		MainController.closeMenuAndStartIntent(Profiler.class.toString());
			MainController.RowIndexPosition = 0;
		MainController.adapter.notifyDataSetChanged();
	}
}
