/*
 * Hosts the app's three-tab home screen and keeps its notification badge current. onCreate wires
 * the tab bar, shows the first tab, then runs an auto-login that fills the runtime caches with the
 * user's profile and triggers the first notification load. loadNotification fetches new messages,
 * marks them new, puts them ahead of the cached list, stores the merged JSON back and counts the
 * entries still flagged new for the badge. setid then reports the highest message id, with
 * retries. The isLoading flag is held across that whole chain, so only one fetch runs at a time.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.CampuslifeApplication;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.cache.ACIDCache;
import com.norsalin.campuslife.cache.ACNameCache;
import com.norsalin.campuslife.cache.AvatarCache;
import com.norsalin.campuslife.cache.DormManageUrlCache;
import com.norsalin.campuslife.cache.ManageServiceUrlCache;
import com.norsalin.campuslife.cache.MessageCache;
import com.norsalin.campuslife.cache.PhoneCache;
import com.norsalin.campuslife.cache.SexCache;
import com.norsalin.campuslife.cache.UserIDCache;
import com.norsalin.campuslife.cache.UsernameCache;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	/**
	 * Index of the selected tab, 0 to 2; saved and restored across instance state so the same tab
	 * comes back.
	 */
	private int position = 0;

	private FrameLayout tabMainView;
	private ImageView tabMainImageView;
	private TextView tabMainTextView;
	private FrameLayout tabNotificationView;
	private ImageView tabNotificationImageView;
	private TextView tabNotificationTextView;
	private TextView pointView;
	private FrameLayout tabMineView;
	private ImageView tabMineImageView;
	private TextView tabMineTextView;
	private FragmentManager fragmentManager;
	private MainFragment mainFragment;
	private NotificationFragment notificationFragment;
	private MineFragment mineFragment;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null once the activity is
	 * destroyed.
	 */
	private static MainActivity instance;
	private boolean exitFlag = false;
	/**
	 * Guards loadNotification against overlapping requests. It is cleared by a fetch failure or
	 * exception, by an empty maxmsgid, or when the setid retry chain ends.
	 */
	private boolean isLoading = false;
	private Gson gson = new Gson();
	/**
	 * Counts setmaxmsgid requests for the current id; reset to 0 on success or after the last
	 * retry.
	 */
	private int setIdAttempts = 0;

	@Override
	protected int getBackViewId() {
		return 0;
	}

	@Override
	protected boolean enableGesture() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		instance = this;
		tabMainView = (FrameLayout) findViewById(R.id.main_tab_main);
		tabMainImageView = (ImageView) findViewById(R.id.main_tab_main_image);
		tabMainTextView = (TextView) findViewById(R.id.main_tab_main_text);
		tabNotificationView = (FrameLayout) findViewById(R.id.main_tab_notification);
		tabNotificationImageView = (ImageView) findViewById(R.id.main_tab_notification_image);
		tabNotificationTextView = (TextView) findViewById(R.id.main_tab_notification_text);
		tabMineView = (FrameLayout) findViewById(R.id.main_tab_mine);
		tabMineImageView = (ImageView) findViewById(R.id.main_tab_mine_image);
		tabMineTextView = (TextView) findViewById(R.id.main_tab_mine_text);
		pointView = (TextView) findViewById(R.id.main_notification_point);
		fragmentManager = getSupportFragmentManager();

		tabMainView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNotification();
				selectTab(0);
			}
		});

		tabNotificationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNotification();
				selectTab(1);
			}
		});

		tabMineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadNotification();
				selectTab(2);
			}
		});

		// The first tab is shown before auto-login starts, so mainFragment already exists when the
		// login callback calls mainFragment.onResume.
		selectTab(0);

		DataUtils.autologin(new MyResponseHandler() {
			@Override
			protected void OnSuccess(JSONObject response) throws JSONException {
				JSONObject data = response.getJSONObject("data");
				JSONObject result = data.getJSONArray("result1")
						.getJSONObject(0);
				Global.getRuntimeCache().setValue(UserIDCache.class,
						result.getString("userid"));
				Global.getRuntimeCache().setValue(UsernameCache.class,
						result.getString("username"));
				Global.getRuntimeCache().setValue(PhoneCache.class,
						result.getString("phone"));
				Global.getRuntimeCache().setValue(SexCache.class,
						result.getInt("sex"));
				Global.getRuntimeCache().setValue(AvatarCache.class,
						result.getString("avatar"));
				Global.getRuntimeCache().setValue(ACIDCache.class,
						result.getString("acid"));
				Global.getRuntimeCache().setValue(ACNameCache.class,
						result.getString("acname"));
				Global.getRuntimeCache().setValue(ManageServiceUrlCache.class,
						result.getString("serviceurl"));
				Global.getRuntimeCache().setValue(DormManageUrlCache.class,
						result.getString("dormmanageurl"));
				// Runs after the profile values, including both URLs, are written to the runtime
				// cache.
				Global.initManageUrl();
				// Must be set before loadNotification below, because that method does nothing
				// while isLoading is set or isLogin is false.
				CampuslifeApplication.isLogin = true;
				Global.resetNotificationRuntimeCache();
				Global.initNotificationRuntimeCache(CampuslifeApplication
						.getInstance());
				loadNotification();
				mainFragment.onResume();
			}

			@Override
			protected void OnFailure(int errorCode, String errorMsg,
					JSONObject response) throws JSONException {
				toLogin();
			}

			@Override
			public void onException(Request request, Exception e) {
				toLogin();
			}
		});
	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNotification();
	}

	/**
	 * Updates position first, because resetTab reads it to choose the highlighted tab.
	 */
	private void selectTab(int index) {
		position = index;
		resetTab();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hides every fragment created so far, then adds or shows only the chosen one. Fragments
		// are created lazily on first selection and kept afterwards, so each keeps its state
		// across tab switches.
		hideFragment(transaction);

		switch (index) {
		case 0: {
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.main_fragment, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			break;
		}
		case 1: {
			if (notificationFragment == null) {
				notificationFragment = new NotificationFragment();
				transaction.add(R.id.main_fragment, notificationFragment);
			} else {
				transaction.show(notificationFragment);
			}
			break;
		}
		case 2: {
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				transaction.add(R.id.main_fragment, mineFragment);
			} else {
				transaction.show(mineFragment);
			}
			break;
		}
		}

		// Allowing state loss avoids the exception a plain commit throws when this runs after the
		// state is saved, for example from a click or a restore path.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}

		if (notificationFragment != null) {
			transaction.hide(notificationFragment);
		}

		if (mineFragment != null) {
			transaction.hide(mineFragment);
		}
	}

	/**
	 * Greys out all three tabs, then highlights only the one at position; an index outside 0 to 2
	 * leaves all three grey.
	 */
	private void resetTab() {
		tabMainImageView.setImageResource(R.mipmap.icon_main_main_unselect);
		tabMainTextView.setTextColor(getResources().getColor(
				R.color.font_darkgray));
		tabNotificationImageView
				.setImageResource(R.mipmap.icon_main_notification_unselect);
		tabNotificationTextView.setTextColor(getResources().getColor(
				R.color.font_darkgray));
		tabMineImageView.setImageResource(R.mipmap.icon_main_mine_unselect);
		tabMineTextView.setTextColor(getResources().getColor(
				R.color.font_darkgray));

		switch (position) {
		case 0:
			tabMainImageView.setImageResource(R.mipmap.icon_main_main_select);
			tabMainTextView.setTextColor(getResources().getColor(
					R.color.font_blue));
			break;
		case 1:
			tabNotificationImageView
					.setImageResource(R.mipmap.icon_main_notification_select);
			tabNotificationTextView.setTextColor(getResources().getColor(
					R.color.font_blue));
			break;
		case 2:
			tabMineImageView.setImageResource(R.mipmap.icon_main_mine_select);
			tabMineTextView.setTextColor(getResources().getColor(
					R.color.font_blue));
			break;
		}
	}

	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取消息列表
	 */
	public void loadNotification() {
		if (!isLoading && CampuslifeApplication.isLogin) {
			isLoading = true;
			DataUtils.getmessage(new MyResponseHandler() {
				@Override
				protected void OnSuccess(JSONObject response)
						throws JSONException {
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					JSONObject data = response.getJSONObject("data");
					JSONObject msgInfo = data.getJSONArray("result1")
							.getJSONObject(0);
					// When the server reports no max id, setid is skipped, so the loading flag
					// must be released here. Otherwise setid releases it once its request chain
					// finishes.
					if (!msgInfo.getString("maxmsgid").equals("")) {
						setid(msgInfo.getString("maxmsgid"));
					} else {
						isLoading = false;
					}
					JSONArray result = data.getJSONArray("result2");
					List<Map<String, Object>> newList = F.Json
							.jsonArray2List(result);
					// Every freshly fetched entry is flagged new. Entries already cached keep
					// whatever flag they were stored with.
					for (Map<String, Object> entry : newList) {
						entry.put("isnew", true);
					}

					list.addAll(newList);

					String old = (String) Global.getNotificationRuntimeCache()
							.getValue(MessageCache.class);
					// Gson returns null for a null cached string, for example before anything was
					// stored; the check below turns that into an empty list.
					List<Map<String, Object>> oldList = gson.fromJson(
							old,
							new TypeToken<List<Map<String, Object>>>() {
							}.getType());
					if (oldList == null) {
						oldList = new ArrayList<Map<String, Object>>();
					}

					// New entries go first and older ones follow, so the stored list runs newest
					// first.
					list.addAll(oldList);

					Global.getNotificationRuntimeCache().setValue(
							MessageCache.class, gson.toJson(list));
					int count = 0;
					// The count covers new and cached entries. Example: 2 fetched entries plus 3
					// cached ones, of which one is still flagged true, gives a badge of 3.
					for (Map<String, Object> notification : list) {
						if (notification.containsKey("isnew")
								&& notification.get("isnew") != null) {
							Boolean isnew = (Boolean) notification.get("isnew");
							if (isnew) {
								count++;
							}
						}
					}

					if (count > 0) {
						pointView.setVisibility(View.VISIBLE);
						// The badge is capped at two digits: a count of 150 shows "99".
						pointView.setText(count > 99 ? "99" : (count + ""));
					} else {
						pointView.setVisibility(View.GONE);
					}

					// Refreshes the notification list only while that tab is the visible one.
					if (position == 1 && notificationFragment != null) {
						notificationFragment.showList();
					}
				}

				@Override
				protected void OnFailure(int errorCode, String errorMsg,
						JSONObject response) throws JSONException {
					isLoading = false;
				}

				@Override
				public void onException(Request request, Exception e) {
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Each call increments the counter before sending. On failure or exception the call retries
	 * until the counter exceeds 3. The fourth failed request therefore ends the chain: it resets
	 * the counter and releases isLoading without the id being recorded.
	 */
	private void setid(final String id) {
		setIdAttempts++;
		DataUtils.setmaxmsgid(id, new MyResponseHandler() {
			@Override
			public void onException(Request request, Exception e) {
				if (setIdAttempts > 3) {
					setIdAttempts = 0;
					isLoading = false;
				} else {
					setid(id);
				}
			}

			@Override
			protected void OnSuccess(JSONObject response) throws JSONException {
				setIdAttempts = 0;
				isLoading = false;
			}

			@Override
			protected void OnFailure(int errorCode, String errorMsg,
					JSONObject response) throws JSONException {
				if (setIdAttempts > 3) {
					setIdAttempts = 0;
					isLoading = false;
				} else {
					setid(id);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the tab index written by onSaveInstanceState and reselects that tab, so the tab
		// bar highlight and the visible fragment match again.
		position = savedInstanceState.getInt("position");
		selectTab(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", position);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within one second of the first calls exitApp. The first press
			// only arms the flag and shows a toast.
			if (exitFlag) {
				exitApp();
			} else {
				exitFlag = true;
				Toast.show("再按一次返回键关闭程序");
				// The one-off Handler clears the flag after 1000 ms, so a later single press arms
				// it again rather than exiting.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						exitFlag = false;
					}
				}.sendMessageDelayed(Message.obtain(), 1000);
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}
}
