/*
 * Hosts the main screens as tabs with a sliding side menu. onCreate registers one tab per screen,
 * tagged with its class name and titled through a map, and fills a ten-row icon menu; intent
 * extras can preselect the alerts or accepted-requests tab. The menu counts as open whenever the
 * content layout's left margin is non-zero: openMenu animates the content right and then sets that
 * margin to 80% of the window width, and closeMenu resets it to zero. Header swipes, button taps
 * and menu rows drive these, and RowIndexPosition picks the icon MenuAdapter highlights.
 */
package net.miterix.bloodline;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.miterix.bloodline.utils.AlertService;
import net.miterix.bloodline.utils.Constants;
import net.miterix.bloodline.utils.HeaderGestureListener;
import net.miterix.bloodline.utils.MainControllerGestureEventListener;
import net.miterix.bloodline.utils.RequestAcceptService;
import net.miterix.bloodline.utils.Utility;

public class MainController extends TabActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static along with content, overlay, header title, title map and mContext, so the static
	 * closeMenu, startIntent and closeMenuAndStartIntent can use them. All are assigned in
	 * onCreate and refer to the latest instance.
	 */
	private static TabHost tabHost;
	private RelativeLayout header;
	private static RelativeLayout content, contentViewOverlay;
	private static TextView headerTitle;

	/**
	 * Maps each tab tag, the screen's Class.toString() text such as "class
	 * net.miterix.bloodline.Alerts", to the title shown in the header.
	 */
	private static Map<String, String> mapActivityTitles;

	/**
	 * Fraction of the window width the content slides right when the menu opens; the constructor
	 * sets it to 0.8.
	 */
	private float MENU_WIDTH;

	private GestureDetector gestureScannerHeaderView;
	private GestureDetector gestureScannerMenuButton;
	private MainControllerGestureEventListener gestureEventListenerHeaderView;
	private MainControllerGestureEventListener gestureEventListenerMenuButton;
	private ListView listView;
	 private static Context mContext;
	public static MenuAdapter adapter;
	/**
	 * Menu row drawn highlighted. It is set on clicks and by the intent extras, and read by
	 * MenuAdapter.getView.
	 */
	public static int RowIndexPosition = 0;

	public MainController() {
		MENU_WIDTH = 0.8f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
	    mContext=getApplicationContext();
		tabHost = getTabHost();
		// Reset because the static value survives from any earlier instance.
		RowIndexPosition = 0;
		// setup must come before addActivities, which writes headerTitle and mapActivityTitles
		// created in setup. tabHost is set first because setup attaches its tab listener.
		setup();
		addActivities();
		listView = (ListView) findViewById(R.id.menu_listview);
		// The ten null entries only fix the row count; getView draws each row from its position
		// and never reads the values.
		String[] values = new String[10];
		adapter = new MenuAdapter(this, R.layout.slider_menu_item, values);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		Intent i = getIntent();
		String alert = i.getStringExtra("alertOpen");
		String request = i.getStringExtra("requestOpen");
		if (alert == null) {
			alert = "";
		}
		// An "alertOpen" extra of "alert" switches to the alerts tab and highlights menu row 2
		// instead of the profile default.
		if (alert.equals("alert")) {
			closeMenuAndStartIntent(Alerts.class.toString());
			RowIndexPosition = 2;
			adapter.notifyDataSetChanged();
		}
		if (request == null) {
			request = "";
		}
		// The extras are checked in turn, so if both are present the accepted-requests tab and row
		// 4 end up shown.
		if (request.equals("request")) {
			closeMenuAndStartIntent(RequestAccepted.class.toString());
			RowIndexPosition = 4;
			adapter.notifyDataSetChanged();
		}

	}

	private void addActivities() {
		// Each service starts only when Utility reports a network, and the check runs separately
		// before each one.
		if (Utility.isNetworkAvailable(MainController.this)){
			Intent i=new Intent(this,AlertService.class);
			startService(i);
		}
		if (Utility.isNetworkAvailable(MainController.this)){
			Intent i=new Intent(this,RequestAcceptService.class);
			startService(i);
		}
		// Tabs are found by tag, not index, so the order here need not match the menu positions in
		// onItemClick.
		createActivity(Profiler.class, getString(R.string.title_profile));
		createActivity(Broadcast.class, getString(R.string.title_broadcast));
		createActivity(DonationHistory.class,
				getString(R.string.title_don_his));
		createActivity(MemberLookup.class, getString(R.string.title_mem_look));
		createActivity(Alerts.class, getString(R.string.title_alerts));
		createActivity(AuthorisedUsers.class, getString(R.string.title_req_acc));
		createActivity(RequestAccepted.class, getString(R.string.menu_req_acc));
		createActivity(FeedbackClass.class, getString(R.string.title_req_his));
		createActivity(Settings.class, getString(R.string.title_settings));
		createActivity(UnAuthorisedUsers.class, getString(R.string.title_notice));
		createActivity(Help.class, getString(R.string.title_help));
		tabHost.setCurrentTabByTag(Profiler.class.toString());
		headerTitle.setText(mapActivityTitles.get(Profiler.class.toString()));

	}

	private void createActivity(Class<?> cls, String title) {
		// The tag is the class's toString text, the same key stored in mapActivityTitles and
		// passed to closeMenuAndStartIntent.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(cls.toString());
		tabSpec.setIndicator("");
		tabSpec.setContent(new Intent(this, cls));
		tabHost.addTab(tabSpec);

		mapActivityTitles.put(cls.toString(), title);
	}

	private void setup() {
		header = (RelativeLayout) findViewById(R.id.header);
		content = (RelativeLayout) findViewById(R.id.tabLayout);
		contentViewOverlay = (RelativeLayout) findViewById(R.id.contentOverlay);
		headerTitle = (TextView) findViewById(R.id.headerTitle);

		mapActivityTitles = new HashMap<String, String>();

		// Create Gesture Event Listener
		createGestureEventListener();

		// Bind Header View (header's content)
		bindHeaderView();

		// Bind Menu Button
		bindMenuButton();

		// Bind content overlay onTouch
		bindContentViewOverlayOnTouchWhenMenuOpened();

		// Fades in the new tab's content and the header title after each switch, pairing with the
		// fade-out in startIntent; exceptions are only logged.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				try {
					View currentView = tabHost.findViewById(android.R.id.tabcontent);
					if (currentView != null) {
						Animation aniFadeIn = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_in);
						currentView.startAnimation(aniFadeIn);
						headerTitle.startAnimation(aniFadeIn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void createGestureEventListener() {
		// Header swipes: right opens the menu and left closes it, while taps, scrolls and vertical
		// swipes do nothing.
		gestureEventListenerHeaderView = new MainControllerGestureEventListener() {
			@Override
			public void onSwipeTop() {
			}
	
			@Override
			public void onSwipeRight() {
				if (!isMenuOpened()) {
					openMenu();
				}
			}
	
			@Override
			public void onSwipeLeft() {
				if (isMenuOpened()) {
					closeMenu();
				}
			}
	
			@Override
			public void onSwipeBottom() {
			}
	
			@Override
			public void tapUp() {
			}

			@Override
			public void onScroll(float downX, float downY, float upX,
					float upY, float absX, float absY) {
			}
		};
		gestureScannerHeaderView = new GestureDetector(getApplicationContext(),
				new HeaderGestureListener(gestureEventListenerHeaderView));
		// Menu button: the same swipes as the header, plus a tap that toggles the menu.
		gestureEventListenerMenuButton = new MainControllerGestureEventListener() {
			@Override
			public void onSwipeTop() {
			}

			@Override
			public void onSwipeRight() {
				if (!isMenuOpened()) {
					openMenu();
				}
			}

			@Override
			public void onSwipeLeft() {
				if (isMenuOpened()) {
					closeMenu();
				}
			}

			@Override
			public void onSwipeBottom() {
			}

			@Override
			public void tapUp() {
				if (isMenuOpened()) {
					closeMenu();
				} else {
					openMenu();
				}
			}

			@Override
			public void onScroll(float downX, float downY, float upX,
					float upY, float absX, float absY) {
			}
		};
		gestureScannerMenuButton = new GestureDetector(getApplicationContext(),
				new HeaderGestureListener(gestureEventListenerMenuButton));
	}

	private void bindHeaderView() {
		header.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureScannerHeaderView.onTouchEvent(event);
			}
		});
	}

	private static void manuallySetActivityLeftMargin(int leftMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content
				.getLayoutParams();
		// Moves the left edge right and pushes the right edge out by the same amount; for example,
		// a 1080-pixel window times 0.8 gives setMargins(864, 0, -864, 0).
		params.setMargins(leftMargin, 0, leftMargin * -1, 0);
		content.setLayoutParams(params);
	}

	private boolean isMenuOpened() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content
				.getLayoutParams();
		// Menu state lives only in this margin, so any change to the margin also changes what
		// counts as open.
		return params.leftMargin != 0;
	}

	private void bindMenuButton() {
		ImageView menuButton = (ImageView) header
				.findViewById(R.id.menuButton);
		menuButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureScannerMenuButton.onTouchEvent(event);
			}
		});
	}

	private void bindContentViewOverlayOnTouchWhenMenuOpened() {
		contentViewOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The overlay is visible only while the menu is open, since openMenu shows it and
				// closeMenu hides it. A touch while open closes the menu and returns false;
				// otherwise it returns true.
				boolean isPassedToSubView = true;
				if (isMenuOpened()) {
					closeMenu();
					isPassedToSubView = false;
				}
				return isPassedToSubView;
			}
		});
	}

	private void openMenu() {
		contentViewOverlay.setVisibility(View.VISIBLE);

		Animation moveRightAnimation = AnimationUtils.loadAnimation(
				this.getApplicationContext(), R.anim.view_to_right);
		moveRightAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation moves only the drawing, so when it ends the animation is
				// cleared and the real margin is applied. Until then isMenuOpened still returns
				// false.
				content.clearAnimation();
				manuallySetActivityLeftMargin((int) (getWindowWidth() * MENU_WIDTH));
			}
		});
		content.startAnimation(moveRightAnimation);
	}

	private int getWindowWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Static, so it loads the animation with the application context saved in mContext. The margin
	 * is reset before the animation starts, so isMenuOpened turns false at once.
	 */
	private static void closeMenu() {
		contentViewOverlay.setVisibility(View.GONE);
		Animation moveLeftAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.view_to_left);
		manuallySetActivityLeftMargin(0);
		moveLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				content.clearAnimation();
			}
		});
		content.startAnimation(moveLeftAnimation);
	}

	/**
	 * Fades out the current tab and title, switches tab by tag and sets the title from the map;
	 * the tab-change listener then fades them back in.
	 */
	private static void startIntent(String tag) {
		View currentView = tabHost.findViewById(android.R.id.tabcontent);
		if (currentView != null) {
			Animation aniFadeOut = AnimationUtils.loadAnimation(mContext,
					android.R.anim.fade_out);
			currentView.startAnimation(aniFadeOut);
			headerTitle.startAnimation(aniFadeOut);
		}
		tabHost.setCurrentTabByTag(tag);
		headerTitle.setText(mapActivityTitles.get(tag));
	}

	/**
	 * Public entry point for switching screens. It always runs closeMenu, even when the menu is
	 * already closed, and switches only when the tag differs from the current tab, so picking the
	 * current screen just closes the menu.
	 */
	public static void closeMenuAndStartIntent(String tag) {
		closeMenu();
		if (!tabHost.getCurrentTabTag().equals(tag)) {
			startIntent(tag);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only when the menu is closed does it fall through to the
		// default behaviour.
		if (isMenuOpened()) {
			closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored before switching so notifyDataSetChanged at the end redraws the highlight on this
		// row.
		RowIndexPosition = position;
		// Without a network a toast is shown, but the tab still switches.
		if (!Utility.isNetworkAvailable(MainController.this)) {
			Toast.makeText(
					getApplicationContext(),
					"Network Disconnect",Toast.LENGTH_SHORT).show();
		}
		switch (position) {
		case 0:
			closeMenuAndStartIntent(Profiler.class.toString());
			break;
		case 1:
			// Constants.USER_TYPE "2" opens Broadcast and any other value opens UnAuthorisedUsers;
			// either way the highlight stays on row 1.
			if (Constants.USER_TYPE.equals("2"))
			{
				closeMenuAndStartIntent(Broadcast.class.toString());
			}
			else
			{
				closeMenuAndStartIntent(UnAuthorisedUsers.class.toString());
			}
			
			break;
		case 2:
			closeMenuAndStartIntent(Alerts.class.toString());
			break;
		case 3:
			closeMenuAndStartIntent(AuthorisedUsers.class.toString());
			break;
			case 4:
			closeMenuAndStartIntent(RequestAccepted.class.toString());
			break;
			case 5:
			closeMenuAndStartIntent(DonationHistory.class.toString());
			break;
			case 6:
			closeMenuAndStartIntent(FeedbackClass.class.toString());
			break;
			case 7:
				closeMenuAndStartIntent(MemberLookup.class.toString());
			break;
			case 8:
			closeMenuAndStartIntent(Settings.class.toString());
			break;
			case 9:
			closeMenuAndStartIntent(Help.class.toString());
			break;
		}
		adapter.notifyDataSetChanged();
	}

	// Adapter class
	public class MenuAdapter extends ArrayAdapter {
		/**
		 * Used to get the LayoutInflater service when a new row must be created.
		 */
		private Context context;

		public MenuAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		/**
		 * Reuses recycled rows through the holder kept in the view's tag. It then chooses the on
		 * or off icon by comparing position with RowIndexPosition.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			MenuRowHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.slider_menu_item, parent, false);

				holder = new MenuRowHolder();
				holder.imageView = (ImageView) row
						.findViewById(R.id.menu_imageView);
				row.setTag(holder);
			} else {
				holder = (MenuRowHolder) row.getTag();
			}
			// For example, after a click on row 2, row 2 gets alerts_on and every other row gets
			// its off icon.
			if (MainController.RowIndexPosition == position) {
				switch (position) {
				case 0:
					holder.imageView
							.setBackgroundResource(R.drawable.home_on);
					break;
				case 1:
					holder.imageView
							.setBackgroundResource(R.drawable.broadcast_on);
					break;
				case 2:
					holder.imageView
							.setBackgroundResource(R.drawable.alerts_on);
					break;
				case 3:
					holder.imageView
							.setBackgroundResource(R.drawable.authorised_user_on);
					break;
					case 4:
						holder.imageView
								.setBackgroundResource(R.drawable.request_accepted_on);
						break;
					case 5:
						holder.imageView
								.setBackgroundResource(R.drawable.donation_history_on);
						break;
					case 6:
						holder.imageView
								.setBackgroundResource(R.drawable.feedback_on);
						break;
					case 7:
						holder.imageView
								.setBackgroundResource(R.drawable.members_list_on);
						break;
					case 8:
						holder.imageView
								.setBackgroundResource(R.drawable.settings_on);
						break;
					case 9:
						holder.imageView
								.setBackgroundResource(R.drawable.help_on);
						break;
				}
			} else {
				switch (position) {
				case 0:
					holder.imageView
							.setBackgroundResource(R.drawable.home_off);
					break;
				case 1:
					holder.imageView
							.setBackgroundResource(R.drawable.broadcast_off);
					break;
				case 2:
					holder.imageView
							.setBackgroundResource(R.drawable.alerts_off);
					break;
				case 3:
					holder.imageView
							.setBackgroundResource(R.drawable.authorised_user_off);
					break;
				case 4:
					holder.imageView
							.setBackgroundResource(R.drawable.request_accepted_off);
					break;
				case 5:
					holder.imageView
							.setBackgroundResource(R.drawable.donation_history_off);
					break;
				case 6:
					holder.imageView
							.setBackgroundResource(R.drawable.feedback_off);
					break;
				case 7:
					holder.imageView
							.setBackgroundResource(R.drawable.members_list_off);
					break;
				case 8:
					holder.imageView
							.setBackgroundResource(R.drawable.settings_off);
					break;
				case 9:
					holder.imageView
							.setBackgroundResource(R.drawable.help_off);
					break;
				}

			}

			return row;
		}

		/**
		 * Keeps the row's icon view so recycled rows skip the findViewById lookup.
		 */
		class MenuRowHolder {
			ImageView imageView;
		}
	}
	@Override
	protected void onDestroy() {
		// Logs the teardown and asks the runtime for a garbage collection before the superclass
		// cleanup.
		System.out.println("onDestroy");
		System.gc();
		super.onDestroy();
	}
}
