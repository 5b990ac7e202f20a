/*
 * Hosts the app's five bottom-navigation tabs, swapping one fragment into a shared container and
 * keeping the toolbar title, tab icons and three badges in step with the selected tab. On creation
 * it reads the optional TAB and ERROR intent extras, wires observers on a shared HomeViewModel and
 * on the application-wide unread flag, and then fires startup work on a staggered schedule.
 * Notification, profile and new-post responses flow from the view model into these observers,
 * which update the view model's state or toggle badges. Back presses return to the home tab first
 * and need a double press within two seconds to leave.
 */
package com.dalderen.controllers.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dalderen.Application;
import com.dalderen.R;
import com.dalderen.chat.model.Notification;
import com.dalderen.chat.model.User;
import com.dalderen.viewmodel.HomeViewModel;
import com.dalderen.controllers.fragments.HomeFragment;
import com.dalderen.controllers.fragments.InboxFragment;
import com.dalderen.controllers.fragments.NotificationFragment;
import com.dalderen.controllers.fragments.ProfileFragment;
import com.dalderen.controllers.fragments.SearchFragment;
import com.dalderen.events.ApiEvent;
import com.dalderen.helpers.CallbackRunner;
import com.dalderen.helpers.CommonUtils;
import com.dalderen.helpers.NotificationHelper;
import com.dalderen.helpers.OptionsMenuHandler;
import com.dalderen.helpers.SessionHelper;
import com.dalderen.helpers.SnackbarHelper;
import com.dalderen.helpers.ThreadHelper;
import com.dalderen.response.ServiceResponse;
import com.dalderen.response.server.UserMessageResponse;
import com.dalderen.response.server.UserProfileResponse;

import java.util.Arrays;
import java.util.List;

/**
 * Single screen whose fields are filled in onCreate and then read by the tab listener, observers
 * and delayed tasks.
 */
public class MainActivity extends AppCompatActivity {

	private HomeViewModel viewModel;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
	 * on the home tab always shows it.
	 */
	private long lastBackPressTime = 0;
	private BottomNavigationView bottomNavigation;
	private TextView toolbarTitle;
	private ImageView toolbarImage;
	private AppBarLayout appBarLayout;
	/**
	 * Same object as this; it serves as the lifecycle owner for the verification observer in
	 * checkAccountVerification.
	 */
	private FragmentActivity activity;
	/**
	 * The three badges are created only after the initial tab is selected, so they are still null
	 * during that first tab switch.
	 */
	private BadgeDrawable inboxBadge;
	private BadgeDrawable homeBadge;
	private BadgeDrawable notificationBadge;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Falls back to an empty Bundle so the later getString calls work when the activity starts
		// without extras.
		Bundle extras = this.getIntent().getExtras() != null ? this.getIntent().getExtras() : new Bundle();
		viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
		viewModel.setLoading(false);
		setContentView(R.layout.activity_main);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		appBarLayout = findViewById(R.id.appBarLayout);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		
		bottomNavigation = findViewById(R.id.nav_view);
		toolbarTitle = findViewById(R.id.toolbarTitle);
		
		toolbarImage = findViewById(R.id.toolbarImage);
		// Tapping the avatar goes through the same tab listener as tapping the profile tab.
		toolbarImage.setOnClickListener(v->bottomNavigation.setSelectedItemId(R.id.navigation_profile));
		
		FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		// Anonymous or signed-out sessions keep the default toolbar image; the avatar is loaded
		// only for a user found by email.
		if(firebaseUser != null && !firebaseUser.isAnonymous()) {
			User me = viewModel.getUserById(firebaseUser.getEmail());
			if(me != null) {
				CallbackRunner.executeCallback(() -> Glide.with(this).load(me.getPhotoUrl()).placeholder(R.drawable.ic_undraw_avatar).into(toolbarImage));
			}
		}
		// The listener must be set before the initial tab is chosen, because setSelectedItemId
		// calls it and that call loads the first fragment.
		bottomNavigation.setOnNavigationItemSelectedListener(this::selectTab);
		
		// Set initial tab
		String activeTab = extras.getString("TAB", "HOME");
		// Maps the TAB extra to a menu item; any unknown value falls back to home, the same as a
		// missing extra.
		switch (activeTab){
			case "NOTIFICATION": bottomNavigation.setSelectedItemId(R.id.navigation_notification); break;
			case "HOME": bottomNavigation.setSelectedItemId(R.id.navigation_home); break;
			case "CHAT": bottomNavigation.setSelectedItemId(R.id.navigation_inbox); break;
			case "PROFILE": bottomNavigation.setSelectedItemId(R.id.navigation_profile); break;
			case "SEARCH": bottomNavigation.setSelectedItemId(R.id.navigation_search); break;
			default: bottomNavigation.setSelectedItemId(R.id.navigation_home); break;
		}
		
		
		// Set up badges
		notificationBadge = bottomNavigation.getOrCreateBadge(R.id.navigation_notification);
		// The badges start hidden and empty; observers below show them when there is something to
		// report.
		notificationBadge.setBackgroundColor(getColor(R.color.colorPrimary));
		notificationBadge.setVisible(false);
		notificationBadge.clearNumber();
		
		homeBadge = bottomNavigation.getOrCreateBadge(R.id.navigation_home);
		homeBadge.setBackgroundColor(getColor(R.color.orange_red));
		homeBadge.setVisible(false);
		homeBadge.clearNumber();
		
		inboxBadge = bottomNavigation.getOrCreateBadge(R.id.navigation_inbox);
		inboxBadge.setBackgroundColor(getColor(R.color.orange_red));
		inboxBadge.setVisible(false);
		inboxBadge.clearNumber();
		
		
		// A positive count is shown on the notification tab, and zero or less clears and hides the
		// badge.
		viewModel.getUnreadCountResponse().observe(this, (Integer unreadCount) -> {
			if (unreadCount > 0) {
				notificationBadge.setNumber(unreadCount);
				notificationBadge.setVisible(true);
			}
			else {
				notificationBadge.clearNumber();
				notificationBadge.setVisible(false);
			}
		});
		
		String errorMessage = extras.getString("ERROR");
		// An ERROR extra passed by the launching screen is shown once as a snackbar.
		if(errorMessage != null && !errorMessage.isEmpty()) SnackbarHelper.showSnackbar(this, errorMessage);
		
		viewModel.getNotificationsResponse().observe(this, (ServiceResponse serviceResponse) -> {
			// Acts only on a successful GET_USER_MESSAGE response with data; an empty or null list
			// leaves the stored messages and unread count unchanged.
			if(serviceResponse != null && ApiEvent.GET_USER_MESSAGE.equals(serviceResponse.getEvent()) && serviceResponse.isStatus() && serviceResponse.getObjectData() != null) {
				UserMessageResponse response = (UserMessageResponse) serviceResponse.getObjectData();
				List<Notification> messages = response.getNotificationList();
				if(messages != null && !messages.isEmpty()) {
					viewModel.setMessages(messages);
					// Feeds the unread count into the observer above, which drives the
					// notification badge.
					viewModel.getUnreadCountResponse().postValue(response.getUnreadCount());
				}
			}
		});
		
		ThreadHelper.runOnMainThreadDelayed(t->viewModel.loadUserProfile(MainActivity.this, false), 1500);
		
		viewModel.getProfileResponse().observe(this, (ServiceResponse serviceResponse) -> {
			// Only a successful GET_USER_PROFILE response with data replaces the profile held by
			// the view model.
			if(serviceResponse != null && ApiEvent.GET_USER_PROFILE.equals(serviceResponse.getEvent()) && serviceResponse.isStatus() && serviceResponse.getObjectData() != null) {
				UserProfileResponse response = (UserProfileResponse) serviceResponse.getObjectData();
				viewModel.setProfile(response);
			}
		});
		
		viewModel.getFilteredPostsResponse().observe(this, (ServiceResponse serviceResponse) -> {
			// A non-empty list of posts newer than the last seen one shows the home badge;
			// selectTab hides it again when home is opened.
			if(serviceResponse != null && ApiEvent.GET_NEW_POSTS_AFTER_ID.equals(serviceResponse.getEvent()) && serviceResponse.isStatus()) {
				List<?> response = (List<?>) serviceResponse.getObjectData();
				if(response != null && !response.isEmpty())  homeBadge.setVisible(true);
			}
		});
		
		// The inbox badge mirrors an application-wide flag, so other parts of the app can toggle
		// it by posting to that LiveData.
		Application.getUnreadBadge().observe(this, (Boolean unreadMessages)->{ if(unreadMessages) inboxBadge.setVisible(true); else inboxBadge.setVisible(false);});
		
		// Counting conversations runs off the main thread, so the result is published with
		// postValue rather than setValue.
		ThreadHelper.runInBackground(res->{
			long unreadMessages = viewModel.getConversationCount();
			Application.getUnreadBadge().postValue(unreadMessages > 0);
		});
		
		// The delays spread the startup work out: the profile load at 1.5 s, the notification
		// channels at 2.5 s, the verification check at 3 s and the syncs at 5 s.
		ThreadHelper.runOnMainThreadDelayed(t->createNotificationChannels(),  2500);
		ThreadHelper.runOnMainThreadDelayed(t->checkAccountVerification(),  1000 * 3);
		
		// Clears notifications already on display, since the app is now open.
		ThreadHelper.runInBackground(res->NotificationHelper.cancelAllNotifications(this));
		
		// This runs once straight away, and runStartupSyncs follows 5 s later on the main thread.
		seedDefaultChat();
		ThreadHelper.runOnMainThreadDelayed(t->runStartupSyncs(),  1000 * 5);
		
	}
	
	/**
	 * Runs the referrer, app-version and push-token syncs in that order, on the main thread, 5 s
	 * after creation.
	 */
	private void runStartupSyncs(){
		viewModel.syncReferrerInvitation();
		viewModel.syncAppVersion();
		viewModel.syncPushToken(this);
	}
	
	
	private void seedDefaultChat(){
		viewModel.seedDefaultChat();
	}
	
	
	/**
	 * Tab listener shared by taps, the avatar, the initial selection and the back button. Each
	 * case marks its own icon active, resets the other four to their inactive icons, replaces the
	 * container with a new fragment and sets the toolbar title. Returning true lets the item show
	 * as selected; false for an unknown id leaves the selection as it was.
	 */
	private boolean selectTab(MenuItem item) {
		// Re-expands the app bar and hides the keyboard so a collapsed toolbar or open keyboard
		// from the previous tab does not carry over.
		appBarLayout.setExpanded(true, true);
		CommonUtils.hideKeyboard(this, this.getCurrentFocus());
		switch (item.getItemId()) {
			case R.id.navigation_home: {
				item.setIcon(R.drawable.ic_home_2_active);
				bottomNavigation.getMenu().findItem(R.id.navigation_search).setIcon(R.drawable.ic_search_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.ic_user);
				bottomNavigation.getMenu().findItem(R.id.navigation_notification).setIcon(R.drawable.ic_bell);
				bottomNavigation.getMenu().findItem(R.id.navigation_inbox).setIcon(R.drawable.ic_message_2);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentContainer, HomeFragment.newInstance());
				transaction.commit();
				toolbarTitle.setText(R.string.title_home);
				// The null check matters on the first call from onCreate, which happens before
				// homeBadge is created.
				if(homeBadge != null) homeBadge.setVisible(false);
				return true;
			}
			case R.id.navigation_search: {
				item.setIcon(R.drawable.ic_search_2_active);
				bottomNavigation.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.ic_user);
				bottomNavigation.getMenu().findItem(R.id.navigation_notification).setIcon(R.drawable.ic_bell);
				bottomNavigation.getMenu().findItem(R.id.navigation_inbox).setIcon(R.drawable.ic_message_2);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentContainer, SearchFragment.newInstance());
				transaction.commit();
				toolbarTitle.setText(R.string.title_search);
				return true;
			}
			case R.id.navigation_notification: {
				item.setIcon(R.drawable.ic_bell_active);
				bottomNavigation.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_search).setIcon(R.drawable.ic_search_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.ic_user);
				bottomNavigation.getMenu().findItem(R.id.navigation_inbox).setIcon(R.drawable.ic_message_2);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentContainer, NotificationFragment.newInstance());
				transaction.commit();
				toolbarTitle.setText(R.string.title_notifications);
				return true;
			}
			case R.id.navigation_profile: {
				item.setIcon(R.drawable.ic_user_active);
				bottomNavigation.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_search).setIcon(R.drawable.ic_search_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_notification).setIcon(R.drawable.ic_bell);
				bottomNavigation.getMenu().findItem(R.id.navigation_inbox).setIcon(R.drawable.ic_message_2);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentContainer, ProfileFragment.newInstance());
				transaction.commit();
				toolbarTitle.setText(R.string.title_profile);
				return true;
			}
			case R.id.navigation_inbox: {
				item.setIcon(R.drawable.ic_message_2_active);
				bottomNavigation.getMenu().findItem(R.id.navigation_home).setIcon(R.drawable.ic_home_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_search).setIcon(R.drawable.ic_search_2);
				bottomNavigation.getMenu().findItem(R.id.navigation_profile).setIcon(R.drawable.ic_user);
				bottomNavigation.getMenu().findItem(R.id.navigation_notification).setIcon(R.drawable.ic_bell);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragmentContainer, InboxFragment.newInstance());
				transaction.commit();
				toolbarTitle.setText(R.string.title_inbox);
				return true;
			}
			default: {
				return false;
			}
		}
	}
	
	/**
	 * Runs 3 s after creation. It first gives the view model its context and initializes it, then
	 * may re-verify the account and may refresh the profile.
	 */
	private void checkAccountVerification(){
		viewModel.setContext(this);
		viewModel.initialize();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean verified = sharedPreferences.getBoolean("ACCOUNT_VERIFIED_UPSTREAM", false);
		boolean localLinked = sharedPreferences.getBoolean("ACCOUNT_LINKED_LOCALLY", false);
		// Re-verifies only when the account is linked locally but not yet marked as verified
		// upstream, and only for a signed-in user with an email who is found locally.
		if(!verified && localLinked){
			FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			if(firebaseUser != null && firebaseUser.getEmail() != null){
				User user = viewModel.getUserById(firebaseUser.getEmail());
				if(user != null){
					viewModel.verifyAccount(user);
					// On success the local user is updated from the returned profile and saved;
					// any other response is logged.
					viewModel.getVerifyAccountResponse().observe(this.activity, response -> {
						if(response.isStatus() && ApiEvent.VERIFY_ACCOUNT.equals(response.getEvent()) && response.getObjectData() != null) {
							SessionHelper.updateUserProfile(user, (UserProfileResponse) response.getObjectData());
							if(user != null) viewModel.saveUser(user);
						}
						else {
							Log.e("com.dalderen", "User profile not updated during startup: " + response);
						}
						// Removing this activity's observers after the first response means the
						// handler runs once for this verification.
						viewModel.getVerifyAccountResponse().removeObservers(this);
						
					});
				}
			}
		}
		
		// A missing expiry reads as 0, so the current time is always past it and the profile
		// syncs. With an expiry 60000 ms in the future the sync is skipped until that time passes.
		long expires = sharedPreferences.getLong("OAUTH_TOKEN_EXPIRES_AT", 0);
		if(System.currentTimeMillis() >= expires){
			viewModel.syncUserProfile();
		}
		
	}
	
	private void createNotificationChannels(){
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// These audio attributes are built but not passed to any channel below.
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
					.build();
			
			// Create new post channel
			NotificationChannel newPost = new NotificationChannel("NEW_POST_CHANNEL", "NEW_POSTS", NotificationManager.IMPORTANCE_LOW);
			newPost.setDescription("Channel for notifying you about the progress of post that you send");
			
			// Create new comment channel
			NotificationChannel newComment = new NotificationChannel("NEW_COMMENT_CHANNEL", "NEW_COMMENTS", NotificationManager.IMPORTANCE_LOW);
			newComment.setDescription("Channel for notifying you about the progress of comments that you send");
			
			// Create chat channel
			NotificationChannel incomingChat = new NotificationChannel("NEW_MESSAGE_CHANNEL", "NEW_MESSAGE", NotificationManager.IMPORTANCE_DEFAULT);
			incomingChat.setDescription("Channel for notifying you about new chat messages");
			// The chat and server channels are created with no sound.
			incomingChat.setSound(null, null);
			
			NotificationChannel serverChannel = new NotificationChannel("SERVER_MESSAGE_CHANNEL", "SERVER_MESSAGE", NotificationManager.IMPORTANCE_DEFAULT);
			serverChannel.setSound(null, null);
			serverChannel.setDescription("Channel for receiving notifications on your posts, comments, friend requests and other info from the server. Do not disable");
			
			// Creating a channel that already exists does not reset user changes to it, so running
			// this on every start is harmless; a null manager skips creation.
			NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
			if(notificationManager != null){
				notificationManager.createNotificationChannels(Arrays.asList(newPost, serverChannel, newComment, incomingChat));
			}
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		
		// Outside the home tab, back switches to home through the tab listener and does not leave
		// the activity.
		if (bottomNavigation.getSelectedItemId() != R.id.navigation_home) {
			bottomNavigation.setSelectedItemId(R.id.navigation_home);
			return;
		}
		
		// Example: a press at 10000 ms shows the hint and stores 10000; a press at 11500 exits
		// because 12000 > 11500, while a press at 12500 shows the hint again and stores 12500.
		if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
			super.onBackPressed();
		}
		else {
			Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
			this.lastBackPressTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shared handler gets the first chance at each settings item; anything it does not
		// handle goes to the default behaviour.
		if (OptionsMenuHandler.handleMenuItem(this, item)) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onResume() {
		// Nothing is refreshed here; badges and tab state are kept current by the observers
		// registered in onCreate.
		super.onResume();
	}
}
