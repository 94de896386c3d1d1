/*
 * Drives a remote-control screen for air-conditioning units. It fetches the unit list and fills a
 * spinner with it. Taps on power, mode, temperature, swing and fan-speed controls become command
 * strings that DataUtils.aircctrlAircService sends for the selected unit's aiid. The chosen
 * settings are held in fields that are restored from and written back to the app-scope persistence
 * cache under the "control" group, so they outlive the screen. Most controls share two gates:
 * nothing happens until a unit is selected, and while isopen is nonzero only the open and close
 * controls act; a two-second throttle flag reset by DelayHandler spaces out commands, while
 * temperature taps are debounced by TempHandler instead.
 */
package com.norsalin.campuslife.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvivex.network.Request;
import com.renvivex.utils.F;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.common.DataUtils;
import com.norsalin.campuslife.common.Global;
import com.norsalin.campuslife.common.MyResponseHandler;
import com.norsalin.campuslife.common.PersistenceCacheScope;
import com.norsalin.campuslife.type.AircHumType;
import com.norsalin.campuslife.type.AircModeType;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AircControlActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Serializes the unit list or the selected unit into the JSON "content" extra passed to the
	 * two record screens.
	 */
	private Gson gson;

	private ImageView recordView;

	private ImageView detailView;

	private TextView tempView;

	private ImageView stateImageView;

	private TextView stateTextView;

	private ImageView humImageView;

	private TextView humTextView;

	private LinearLayout openView;

	private LinearLayout closeView;

	private TextView tempTextView;

	private ImageView reduceView;

	private ImageView plusView;

	private LinearLayout hotView;

	private LinearLayout coldView;

	private LinearLayout airView;

	private LinearLayout dehumidificationView;

	private ImageView hotImageView;

	private ImageView coldImageView;

	private ImageView airImageView;

	private ImageView dehumidificationImageView;

	private TextView hotTextView;

	private TextView coldTextView;

	private TextView airTextView;

	private TextView dehumidificationTextView;

	private Spinner spinner;

	private FrameLayout windHView;

	private FrameLayout windVView;

	private FrameLayout windSpeedView;

	private ImageView windHImageView;

	private ImageView windVImageView;

	private ImageView windSlowView;

	private ImageView windFastView;

	private ImageView windSpeedBackView;

	/**
	 * Rows from the list request, one map per unit; the keys read here are aircname, airctemp,
	 * aircmode, airchum and aiid. Rows are only appended, never removed.
	 */
	private List<Map<String, Object>> aircs = new ArrayList<Map<String, Object>>();

	/**
	 * Id of the spinner's selected unit; it stays null until an item is selected, and the control
	 * handlers return early while it is null.
	 */
	private String aircid;
	
	/**
	 * The selected row itself, passed whole to the detail screen.
	 */
	private Map<String, Object> airc;

	/**
	 * Throttle flag: cleared when a click or long press sends a command and set back by
	 * DelayHandler two seconds later, so clicks and long presses in between only show a toast.
	 */
	private boolean enable = true;

	/**
	 * 0 after the open control and 1 after the close control; any nonzero value blocks every
	 * control except those two.
	 */
	private int isopen = 0;

	/**
	 * Mode index: 0 hot, 1 cold, 2 air, 3 dehumidification, matching the views that set it in
	 * onClick. Only 0 and 1 send a temperature and speed.
	 */
	private int tempType = 0;
	
	/**
	 * Last temperature sent or restored, taken from the displayed value, which the +/- controls
	 * keep within 16 to 32.
	 */
	private int tempControl = 0;

	/**
	 * Horizontal swing: 0 to 2 are fixed positions cycled by a click, and 3 is the animated sweep
	 * toggled by a long press. The command is D0 followed by windH + 1, so 3 gives D04.
	 */
	private int windH = 0;

	/**
	 * Vertical swing with the same 0 to 3 meaning as windH; the command is C0 followed by windV +
	 * 1.
	 */
	private int windV = 0;

	/**
	 * Fan speed 0 to 2; it is sent as speed + 1 in the last digit of B commands and sets the width
	 * of the speed bar. onCreate replaces this initial 2 with the cached value or 0.
	 */
	private int speed = 2;

	/**
	 * Shared by every control command. It only turns success, the server's message or an exception
	 * into a toast and changes no state.
	 */
	private MyResponseHandler responseHandler = new MyResponseHandler() {

		@Override
		protected void OnSuccess(JSONObject response) throws JSONException {
			Toast.show("操作成功");
		}

		@Override
		protected void OnFailure(int errorCode, String errorMsg,
				JSONObject response) throws JSONException {
			Toast.show(errorMsg);
		}

		@Override
		public void onException(Request request, Exception e) {
			Toast.show("操作失败");
		}

	};

	private DelayHandler delayHandler = new DelayHandler(this);

	private TempHandler tempHandler = new TempHandler(this);

	/**
	 * Ends the two-second throttle window that each sent command starts. It reaches the activity
	 * through a weak reference, so a pending message does not keep a finished screen alive.
	 */
	private static class DelayHandler extends Handler {

		private WeakReference<AircControlActivity> weakReference;

		public DelayHandler(AircControlActivity activity) {
			weakReference = new WeakReference<AircControlActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AircControlActivity activity = weakReference.get();
			// The screen may have been left and collected before the message fires.
			if (activity == null) {
				return;
			}
			activity.enable = true;
		}

	}

	// Sends the temperature shown on screen once the user stops tapping +/-
	private static class TempHandler extends Handler {

		private WeakReference<AircControlActivity> weakReference;

		public TempHandler(AircControlActivity activity) {
			weakReference = new WeakReference<AircControlActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AircControlActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// Reads the displayed label rather than a field, so the command carries the last value
			// the +/- taps left on screen.
			int temp = Integer.parseInt(activity.tempTextView.getText()
					.toString());
			activity.tempControl = temp;
			Global
					.getPersistenceCache()
					.setCache(PersistenceCacheScope.App.name(), "control",
							"temp", "" + temp);
			// Only hot and cold carry a temperature. Example: tempType 1, temperature 24, speed 2
			// build "B0" + 2 + 24 + "0" + 3 = B022403.
			if (activity.tempType == 0 || activity.tempType == 1) {
				DataUtils.aircctrlAircService(activity.aircid, "B0"
						+ (activity.tempType + 1) + activity.tempControl
						+ "0" + (activity.speed + 1), activity.responseHandler);
			}
		}

	}

	@Override
	protected int getBackViewId() {
		return R.id.back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airc_control);

		gson = new Gson();
		spinner = (Spinner) findViewById(R.id.airc_control_title);
		recordView = (ImageView) findViewById(R.id.airc_control_record);
		detailView = (ImageView) findViewById(R.id.airc_control_details);

		recordView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AircControlActivity.this,
						RecordAircElecActivity.class);
				// Passes the whole unit list, while the detail view below passes only the selected
				// row.
				intent.putExtra("content", gson.toJson(aircs));
				startActivity(intent);
			}

		});
		
		detailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AircControlActivity.this,
						AircRecordActivity.class);
				intent.putExtra("content", gson.toJson(airc));
				startActivity(intent);
			}
		});

		tempView = (TextView) findViewById(R.id.airc_control_temp);
		stateImageView = (ImageView) findViewById(R.id.airc_control_state_image);
		stateTextView = (TextView) findViewById(R.id.airc_control_state_text);
		humImageView = (ImageView) findViewById(R.id.airc_control_humen_image);
		humTextView = (TextView) findViewById(R.id.airc_control_humen_text);
		openView = (LinearLayout) findViewById(R.id.control_open);
		closeView = (LinearLayout) findViewById(R.id.control_close);
		tempTextView = (TextView) findViewById(R.id.airc_control_temp_to);
		reduceView = (ImageView) findViewById(R.id.airc_control_reduce);
		plusView = (ImageView) findViewById(R.id.airc_control_plus);
		hotView = (LinearLayout) findViewById(R.id.control_hot);
		coldView = (LinearLayout) findViewById(R.id.control_cold);
		airView = (LinearLayout) findViewById(R.id.control_air);
		dehumidificationView = (LinearLayout) findViewById(R.id.control_dehumidification);
		hotImageView = (ImageView) findViewById(R.id.control_hot_image);
		coldImageView = (ImageView) findViewById(R.id.control_cold_image);
		airImageView = (ImageView) findViewById(R.id.control_air_image);
		dehumidificationImageView = (ImageView) findViewById(R.id.control_dehumidification_image);
		hotTextView = (TextView) findViewById(R.id.control_hot_text);
		coldTextView = (TextView) findViewById(R.id.control_cold_text);
		airTextView = (TextView) findViewById(R.id.control_air_text);
		dehumidificationTextView = (TextView) findViewById(R.id.control_dehumidification_text);
		windHView = (FrameLayout) findViewById(R.id.control_wind_h);
		windVView = (FrameLayout) findViewById(R.id.control_wind_v);
		windHImageView = (ImageView) findViewById(R.id.control_wind_h_icon);
		windVImageView = (ImageView) findViewById(R.id.control_wind_v_icon);
		windVView = (FrameLayout) findViewById(R.id.control_wind_v);
		windSlowView = (ImageView) findViewById(R.id.control_wind_slow);
		windFastView = (ImageView) findViewById(R.id.control_wind_fast);
		windSpeedView = (FrameLayout) findViewById(R.id.control_wind_speed);

		windSpeedBackView = (ImageView) findViewById(R.id.control_wind_speed_back);

		reduceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same checks as the other controls: no unit selected, or the remote closed.
				if (aircid == null) {
					return;
				} else if (isopen != 0) {
					Toast.show("请开启遥控后操作");
					return;
				}
				// The label holds the pending value between debounced sends. 16 is the floor, so a
				// tap at 16 leaves the value unchanged but still restarts the timer.
				int tempreduce = Integer.parseInt(tempTextView.getText()
						.toString());
				if (tempreduce > 16) {
					tempreduce--;
				}
				tempTextView.setText("" + tempreduce);

				// Cancel-then-post debounces the taps, so only a one-second pause after the last
				// tap sends. Taps 20→21→22 inside a second send a single command for 22.
				tempHandler.removeMessages(0);
				tempHandler.sendEmptyMessageDelayed(0, 1000);
			}

		});

		plusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same checks as the other controls: no unit selected, or the remote closed.
				if (aircid == null) {
					return;
				} else if (isopen != 0) {
					Toast.show("请开启遥控后操作");
					return;
				}
				int tempplus = Integer.parseInt(tempTextView.getText()
						.toString());
				// 32 is the ceiling; a tap at 32 only restarts the timer.
				if (tempplus < 32) {
					tempplus++;
				}
				tempTextView.setText("" + tempplus);

				tempHandler.removeMessages(0);
				tempHandler.sendEmptyMessageDelayed(0, 1000);
			}

		});

		openView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		hotView.setOnClickListener(this);
		coldView.setOnClickListener(this);
		airView.setOnClickListener(this);
		dehumidificationView.setOnClickListener(this);
		windHView.setOnClickListener(this);
		windHView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// A long press toggles between the sweep (3) and position 0, with the same guards
				// and throttle as onClick.
				if (aircid != null) {
					if (isopen != 0) {
						Toast.show("请开启遥控后操作");
					} else if (!enable) {
						Toast.show("操作太过频繁,请稍后再试");
					} else {
						enable = false;
						delayHandler.sendEmptyMessageDelayed(0, 2000);
						if (windH == 3) {
							windH = 0;
						} else {
							windH = 3;
						}
						setWindH();
						Global
								.getPersistenceCache()
								.setCache(PersistenceCacheScope.App.name(),
										"control", "windh", "" + windH);
						DataUtils.aircctrlAircService(aircid, "D0"
								+ (windH + 1), responseHandler);
						// Returning true consumes the long press; the false return below, used
						// when nothing was sent, leaves normal click handling to go on.
						return true;
					}
				}
				return false;
			}

		});
		windVView.setOnClickListener(this);
		windVView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				if (aircid != null) {
					if (isopen != 0) {
						Toast.show("请开启遥控后操作");
					} else if (!enable) {
						Toast.show("操作太过频繁,请稍后再试");
					} else {
						enable = false;
						delayHandler.sendEmptyMessageDelayed(0, 2000);
						if (windV == 3) {
							windV = 0;
						} else {
							windV = 3;
						}
						setWindV();
						Global
								.getPersistenceCache()
								.setCache(PersistenceCacheScope.App.name(),
										"control", "windv", "" + windV);
						DataUtils.aircctrlAircService(aircid, "C0"
								+ (windV + 1), responseHandler);
						return true;
					}
				}
				return false;
			}

		});
		windSlowView.setOnClickListener(this);
		windFastView.setOnClickListener(this);

		// Each setting is restored from its cached string; a missing or empty entry falls back to
		// a default, while a non-numeric one makes Integer.valueOf throw.
		String oldtemp = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "temp");
		if (oldtemp != null && !oldtemp.equals("")) {
			tempControl = Integer.valueOf(oldtemp);
		} else {
			// The default matches the 16 floor of the +/- controls.
			tempControl = 16;
		}
		tempTextView.setText("" + tempControl);

		String oldisopen = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "isopen");
		if (oldisopen != null && !oldisopen.equals("")) {
			isopen = Integer.valueOf(oldisopen);
		} else {
			isopen = 0;
		}

		String oldtemptype = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "temptype");
		if (oldtemptype != null && !oldtemptype.equals("")) {
			tempType = Integer.valueOf(oldtemptype);
		} else {
			tempType = 0;
		}
		// Runs after the slow and fast listeners are attached, because setOnClickListener makes a
		// view clickable again and would undo the setClickable(false) applied here for modes 2 and
		// 3.
		resetTempType();

		String oldwindh = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "windh");
		if (oldwindh != null && !oldwindh.equals("")) {
			windH = Integer.valueOf(oldwindh);
		} else {
			windH = 0;
		}
		setWindH();

		String oldwindv = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "windv");
		if (oldwindv != null && !oldwindv.equals("")) {
			windV = Integer.valueOf(oldwindv);
		} else {
			windV = 0;
		}
		setWindV();

		String oldspeed = Global.getPersistenceCache().getCache(
				PersistenceCacheScope.App.name(), "control", "speed");
		if (oldspeed != null && !oldspeed.equals("")) {
			speed = Integer.valueOf(oldspeed);
		} else {
			// The cache default is 0, not the field's initial 2.
			speed = 0;
		}
		setWindSpeed();

		// The list request comes last; the controls stay inert until its rows fill the spinner and
		// an item is selected.
		loadData();
	}

	private void loadData() {
		// On success the rows under data.result1 are appended to aircs and the spinner is rebuilt;
		// failures only show a toast.
		DataUtils.airclistAircService(new MyResponseHandler() {

			@Override
			protected void OnSuccess(JSONObject response)
					throws JSONException {
				JSONObject data = response.getJSONObject("data");
				JSONArray result1 = data.getJSONArray("result1");
				aircs.addAll(F.Json.jsonArray2List(result1));
				setSpinner();
			}

			@Override
			protected void OnFailure(int errorCode, String errorMsg,
					JSONObject response) throws JSONException {
				Toast.show(errorMsg);
			}

			@Override
			public void onException(Request request, Exception e) {
				Toast.show("获取数据失败");
			}
		});
	}

	private void setSpinner() {
		// Item positions equal aircs indexes, which onItemSelected relies on to look up the row by
		// pos.
		String[] mItems = new String[aircs.size()];
		for (int i = 0; i < aircs.size(); i++) {
			mItems[i] = aircs.get(i).get("aircname").toString();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, mItems);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Map<String, Object> selected = aircs.get(pos);
				tempView.setText(selected.get("airctemp").toString());
				// Mode and humidity text from the row is compared with the enum names to pick an
				// icon. An unknown value clears the image with resource 0, while the text is still
				// shown.
				if (selected.get("aircmode").toString().equals(
						AircModeType.Open.getName())) {
					stateImageView.setImageResource(R.mipmap.icon_status_open);
				} else if (selected.get("aircmode").toString().equals(
						AircModeType.Wind.getName())) {
					stateImageView.setImageResource(R.mipmap.icon_status_wind);
				} else if (selected.get("aircmode").toString().equals(
						AircModeType.Wait.getName())) {
					stateImageView.setImageResource(R.mipmap.icon_status_wait);
				} else if (selected.get("aircmode").toString().equals(
						AircModeType.Offline.getName())) {
					stateImageView
							.setImageResource(R.mipmap.icon_status_offline);
				} else {
					stateImageView.setImageResource(0);
				}
				stateTextView.setText(selected.get("aircmode").toString());
				humTextView.setText(selected.get("airchum").toString());
				if (selected.get("airchum").toString().equals(
						AircHumType.Hum.getName())) {
					humImageView.setImageResource(R.mipmap.icon_hum_yes);
				} else if (selected.get("airchum").toString().equals(
						AircHumType.NoHum.getName())) {
					humImageView.setImageResource(R.mipmap.icon_hum_no);
				} else {
					humImageView.setImageResource(0);
				}
				// Setting these enables the controls for this unit.
				aircid = selected.get("aiid").toString();
				airc = selected;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	/**
	 * Greys out all four mode buttons, then highlights the one for tempType, treating any value
	 * other than 1, 2 or 3 as hot. Slow and fast stay clickable only for hot and cold, the modes
	 * whose command carries a speed.
	 */
	private void resetTempType() {
		coldImageView.setImageResource(R.mipmap.icon_control_cold_unselect);
		airImageView.setImageResource(R.mipmap.icon_control_wind_unselect);
		dehumidificationImageView
				.setImageResource(R.mipmap.icon_control_duf_unselect);
		hotImageView.setImageResource(R.mipmap.icon_control_hot_unselect);

		coldTextView.setTextColor(getResources()
				.getColor(R.color.font_lightgray));
		airTextView.setTextColor(getResources()
				.getColor(R.color.font_lightgray));
		dehumidificationTextView.setTextColor(getResources().getColor(
				R.color.font_lightgray));
		hotTextView.setTextColor(getResources().getColor(R.color.font_lightgray));
		if (tempType == 1) {
			windSlowView.setClickable(true);
			windFastView.setClickable(true);
			coldImageView.setImageResource(R.mipmap.icon_control_cold_select);
			coldTextView.setTextColor(getResources().getColor(
					R.color.font_blue));
		} else if (tempType == 2) {
			windSlowView.setClickable(false);
			windFastView.setClickable(false);
			airImageView.setImageResource(R.mipmap.icon_control_wind_select);
			airTextView.setTextColor(getResources().getColor(R.color.font_blue));
		} else if (tempType == 3) {
			windSlowView.setClickable(false);
			windFastView.setClickable(false);
			dehumidificationImageView
					.setImageResource(R.mipmap.icon_control_duf_select);
			dehumidificationTextView.setTextColor(getResources().getColor(
					R.color.font_blue));
		} else {
			windSlowView.setClickable(true);
			windFastView.setClickable(true);
			hotImageView.setImageResource(R.mipmap.icon_control_hot_select);
			hotTextView.setTextColor(getResources().getColor(R.color.font_blue));
		}
	}

	/**
	 * Values 0 to 2 map to fixed images. Any other value, including 3 from a long press, loads the
	 * sweep drawable and starts it only if it is an AnimationDrawable.
	 */
	private void setWindH() {
		if (windH == 0) {
			windHImageView.setImageResource(R.mipmap.control_wind_left_h);
		} else if (windH == 1) {
			windHImageView.setImageResource(R.mipmap.control_wind_middle_h);
		} else if (windH == 2) {
			windHImageView.setImageResource(R.mipmap.control_wind_right_h);
		} else {
			windHImageView.setImageResource(R.drawable.control_wind_h_cycle);
			Drawable drawable = windHImageView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.start();
			}
		}
	}

	/**
	 * Vertical counterpart of setWindH, with the same mapping of values to images.
	 */
	private void setWindV() {
		if (windV == 0) {
			windVImageView.setImageResource(R.mipmap.control_wind_bottom_v);
		} else if (windV == 1) {
			windVImageView.setImageResource(R.mipmap.control_wind_middle_v);
		} else if (windV == 2) {
			windVImageView.setImageResource(R.mipmap.control_wind_top_v);
		} else {
			windVImageView.setImageResource(R.drawable.control_wind_v_cycle);
			Drawable drawable = windVImageView.getDrawable();
			if (drawable instanceof AnimationDrawable) {
				AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
				animationDrawable.start();
			}
		}
	}

	// Delayed so the background view has been measured before its width is read
	private void setWindSpeed() {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int w = windSpeedBackView.getWidth();
				ViewGroup.LayoutParams lp = windSpeedView.getLayoutParams();
				// Width is the background width in thirds times speed + 1, with the division done
				// first: width 301 and speed 1 give 301 / 3 = 100, times 2 = 200.
				lp.width = w / 3 * (speed + 1);
				windSpeedView.setLayoutParams(lp);
			}
		}.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * Handles the registered controls. Open and close skip the isopen gate so the remote can be
	 * reopened, but every control still needs the throttle to be free, and passing it starts a new
	 * two-second window before the command is built.
	 */
	@Override
	public void onClick(View view) {
		if (aircid != null) {
			if (isopen != 0
					&& view.getId() != R.id.control_open
					&& view.getId() != R.id.control_close) {
				Toast.show("请开启遥控后操作");
			} else if (!enable) {
				Toast.show("操作太过频繁,请稍后再试");
			} else {
				enable = false;
				delayHandler.sendEmptyMessageDelayed(0, 2000);
				switch (view.getId()) {
				// Both power controls update isopen and its cache entry at once, without waiting
				// for a reply.
				case R.id.control_open:
					isopen = 0;
					Global.getPersistenceCache().setCache(
							PersistenceCacheScope.App.name(), "control",
							"isopen", "0");
					DataUtils.aircctrlAircService(aircid, "A01", responseHandler);
					break;
				case R.id.control_close:
					isopen = 1;
					Global.getPersistenceCache().setCache(
							PersistenceCacheScope.App.name(), "control",
							"isopen", "1");
					DataUtils.aircctrlAircService(aircid, "A02", responseHandler);
					break;
				case R.id.airc_control_plus:
					int tempplus = Integer.parseInt(tempTextView.getText()
							.toString());
					if (tempplus < 32) {
						tempTextView.setText("" + (tempplus + 1));
						tempControl = tempplus + 1;
						Global
								.getPersistenceCache()
								.setCache(PersistenceCacheScope.App.name(),
										"control", "temp", "" + (tempplus + 1));
						if (tempType == 0 || tempType == 1) {
							DataUtils.aircctrlAircService(aircid, "B0"
									+ (tempType + 1) + tempControl + "0"
									+ (speed + 1), responseHandler);
						}
					}
					break;
				// A mode change sends a command even when the temperature is unchanged. Example:
				// hot at 26 with speed 0 sends "B0" + 1 + 26 + "0" + 1 = B012601.
				case R.id.control_hot:
					tempType = 0;
					resetTempType();
					Global
							.getPersistenceCache()
							.setCache(PersistenceCacheScope.App.name(),
									"control", "temptype", "" + tempType);
					DataUtils.aircctrlAircService(aircid, "B0"
							+ (tempType + 1) + tempControl + "0"
							+ (speed + 1), responseHandler);
					break;
				case R.id.control_cold:
					tempType = 1;
					resetTempType();
					Global
							.getPersistenceCache()
							.setCache(PersistenceCacheScope.App.name(),
									"control", "temptype", "" + tempType);
					DataUtils.aircctrlAircService(aircid, "B0"
							+ (tempType + 1) + tempControl + "0"
							+ (speed + 1), responseHandler);
					break;
				case R.id.control_dehumidification:
					tempType = 3;
					resetTempType();
					Global
							.getPersistenceCache()
							.setCache(PersistenceCacheScope.App.name(),
									"control", "temptype", "" + tempType);
					// Dehumidification and air send a fixed code with no temperature or speed.
					DataUtils.aircctrlAircService(aircid, "B04", responseHandler);
					break;
				case R.id.control_air:
					tempType = 2;
					resetTempType();
					Global
							.getPersistenceCache()
							.setCache(PersistenceCacheScope.App.name(),
									"control", "temptype", "" + tempType);
					DataUtils.aircctrlAircService(aircid, "B03", responseHandler);
					break;
				case R.id.control_wind_h:
					// From the sweep value 3 a click goes to 0, because 3 is not below 2.
					if (windH < 2) {
						windH += 1;
					} else {
						windH = 0;
					}
					setWindH();
					Global.getPersistenceCache().setCache(
							PersistenceCacheScope.App.name(), "control",
							"windh", "" + windH);
					DataUtils.aircctrlAircService(aircid, "D0" + (windH + 1),
							responseHandler);
					break;
				case R.id.control_wind_v:
					if (windV < 2) {
						windV += 1;
					} else {
						windV = 0;
					}
					setWindV();
					Global.getPersistenceCache().setCache(
							PersistenceCacheScope.App.name(), "control",
							"windv", "" + windV);
					DataUtils.aircctrlAircService(aircid, "C0" + (windV + 1),
							responseHandler);
					break;
				case R.id.control_wind_slow:
					// At speed 0 the value stays 0 but is still saved, and resent in hot or cold.
					if (speed > 0) {
						speed -= 1;
						setWindSpeed();
					}
					Global.getPersistenceCache().setCache(
							PersistenceCacheScope.App.name(), "control",
							"speed", "" + speed);
					if (tempType == 0 || tempType == 1) {
						DataUtils.aircctrlAircService(aircid, "B0"
								+ (tempType + 1) + tempControl + "0"
								+ (speed + 1), responseHandler);
					}
					break;
				case R.id.control_wind_fast:
					// At speed 2 nothing is saved or sent, though the throttle window has already
					// started.
					if (speed < 2) {
						speed += 1;
						setWindSpeed();
						Global.getPersistenceCache().setCache(
								PersistenceCacheScope.App.name(), "control",
								"speed", "" + speed);
						if (tempType == 0 || tempType == 1) {
							DataUtils.aircctrlAircService(aircid, "B0"
									+ (tempType + 1) + tempControl + "0"
									+ (speed + 1), responseHandler);
						}
					}
				default:
					break;
				}
			}
		}
	}

}
