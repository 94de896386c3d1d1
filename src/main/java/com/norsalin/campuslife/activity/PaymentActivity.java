/*
 * Lets the user type or pick a top-up amount and a payment platform, then hands the amount to
 * PaymentPayKit. A text watcher keeps a leading digit and at most two decimals, a preset radio
 * group writes fixed amounts into the field, and the submit handler parses the field and maps the
 * checked platform button to a numeric type. The WeChat and QQ types stop with a message; any
 * other type goes to PaymentPayKit.pay, and a success callback closes the screen.
 */
package com.norsalin.campuslife.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvivex.application.activity.CBSActivity;
import com.renvivex.utils.ui.Toast;
import com.norsalin.campuslife.R;
import com.norsalin.campuslife.alipay.PayHandler;
import com.norsalin.campuslife.alipay.PaymentPayKit;

/*
 * 充值
 */
public class PaymentActivity extends CBSActivity {
	private EditText moneyView;
	private RadioGroup moneyGroupView;
	private RadioGroup payTypeView;
	private Button submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment);
		this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentActivity.this.finish();
			}
		});

		moneyView = (EditText) this.findViewById(R.id.payment_money);
		moneyGroupView = (RadioGroup) this.findViewById(R.id.radiogroup);
		payTypeView = (RadioGroup) this.findViewById(R.id.radiogroup_platform);
		submitView = (Button) this.findViewById(R.id.submit);

		// 限制金额格式:补前导0,最多两位小数
		moneyView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// tmp is captured before the insert below, so the dot position is measured on the
				// text as typed.
				String tmp = s.toString();
				if (tmp.startsWith(".")) {
					s.insert(0, "0");
				}

				int dot = tmp.indexOf(".");
				// Keeps two digits after the dot: for 12.345 the dot is at 2 and the length is 6,
				// so 6-2=4 > 2 and the characters from index 5 on are deleted, leaving 12.34. The
				// dot > 0 test skips text that began with a dot, because the inserted 0 has
				// shifted it.
				if (dot > 0 && s.length() - dot > 2) {
					s.delete(dot + 3, s.length());
				}
			}
		});

		moneyGroupView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 设置文字
				if (checkedId == R.id.radiobutton1) {
					moneyView.setText("20.00");
					// Moves the cursor to the end of the inserted text: 5 is the length of 20.00
					// and 50.00, and 6 is the length of 100.00.
					moneyView.setSelection(5);
				} else if (checkedId == R.id.radiobutton2) {
					moneyView.setText("50.00");
					moneyView.setSelection(5);
				} else if (checkedId == R.id.radiobutton3) {
					moneyView.setText("100.00");
					moneyView.setSelection(6);
				} else {
					// Any other id, such as -1 when the group is cleared, re-selects the first
					// preset so that the group does not stay empty.
					moneyGroupView.check(R.id.radiobutton1);
				}
			}
		});
		// Checking here fires the listener above, which fills the field with 20.00 before the user
		// types anything.
		moneyGroupView.check(R.id.radiobutton1);// 选择第一个

		// The third platform button starts checked, and the submit handler maps it to type 1.
		payTypeView.check(R.id.platform_radiobutton3);
		((RadioButton) this.findViewById(R.id.platform_radiobutton1)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Forwards the check to the group so that getCheckedRadioButtonId in the submit
				// handler reports this button.
				if (isChecked) {
					payTypeView.check(R.id.platform_radiobutton1);
				}
			}
		});
		((RadioButton) this.findViewById(R.id.platform_radiobutton2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payTypeView.check(R.id.platform_radiobutton2);
				}
			}
		});
		((RadioButton) this.findViewById(R.id.platform_radiobutton3)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payTypeView.check(R.id.platform_radiobutton3);
				}
			}
		});

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 读取充值金额
				String tmp = moneyView.getText().toString();

				// Only an exactly empty field is caught here; any other text that cannot be parsed
				// is caught by the parse below.
				if (tmp.equals("")) {
					Toast.show("请输入充值金额");
					return;
				}

				float money;
				try {
					money = Float.parseFloat(tmp);
				} catch (Exception e) {
					Toast.show("充值失败,请稍后再试");
					return;
				}

				int type = 0;// 支付类型:1-支付宝,2-微信,3-qq
				// The button-to-type mapping does not follow button order: button 1 gives 2,
				// button 2 gives 3 and button 3 gives 1.
				if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton1) {
					type = 2;// 微信支付
				} else if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton2) {
					type = 3;// qq支付
				} else if (payTypeView.getCheckedRadioButtonId() == R.id.platform_radiobutton3) {
					type = 1;// 支付宝支付
				}

				// Types 2 and 3 end with a message; every other value, including 1, goes on to
				// create the order.
				if (type == 2) {
					Toast.show("暂时不支持微信支付");
				} else if (type == 3) {
					Toast.show("暂时不支持QQ支付");
				} else {
					// 创建订单并支付
					PaymentPayKit.pay(PaymentActivity.this, type, money, new PayHandler() {
						@Override
						public void onSuccess() {
							Toast.show("支付成功");
							// Only success closes the screen; failures leave it open with the
							// amount still in place for another try.
							PaymentActivity.this.finish();
						}

						@Override
						public void onFailure(int code, String message) {
							// Concatenating with an empty string turns a null message into the
							// text null instead of passing null to Toast.
							Toast.show(message + "");
						}

						@Override
						public void onException(Exception exception) {
							Toast.show("支付失败");
						}
					});
				}
			}
		});
	}
}
