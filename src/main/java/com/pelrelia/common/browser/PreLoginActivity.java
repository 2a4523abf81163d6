/*
 * A button tap checks that both fields are non-empty, then starts LoginUtil with this activity as
 * the callback. LoginUtil reports back through loginFinished or loginTimeout, and both forward a
 * Message to handler. handler parses the JSON reply. When error is 0, it stores the user id,
 * token, qyflag and the typed account and password, then opens MainActivity; any other code shows
 * the server's msg.
 */
package com.pelrelia.common.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrelia.common.util.LoginCallbackInterface;
import com.pelrelia.common.util.LoginUtil;
import com.pelrelia.common.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：账号、密码登录，成功后保存用户信息并进入主页
 */
public class PreLoginActivity extends Activity implements LoginCallbackInterface {
	/**
	 * Message ids that tell a login reply from a timeout inside handler.
	 */
	private static final int what_login = 1;
	private static final int what_timeout = 2;
	private EditText et_account;
	private EditText et_password;
	private Button btn_login;
	/**
	 * Captured at tap time so that handler saves exactly the values that were sent.
	 */
	private String account;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelogin);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);

		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				// Both values are trimmed, so leading or trailing spaces never reach the server.
				password = et_password.getText().toString().trim();

				if (account.equals("")) {
					Toast.makeText(PreLoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				} else if (password.equals("")) {
					Toast.makeText(PreLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					// The callback is set before Login so that the reply reaches this activity.
					LoginUtil lu = LoginUtil.getInstance();
					lu.setLoginCallback(PreLoginActivity.this);
					lu.Login(account, password);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == what_timeout) {
				Toast.makeText(PreLoginActivity.this, "服务器忙，登录超时", Toast.LENGTH_SHORT).show();
			} else if (msg.what == what_login) {
				// String.valueOf turns a null result into the text "null", which then fails to
				// parse as JSON.
				String response = String.valueOf(msg.obj);
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.getInt("error");
					// msg is read and URL-decoded before the code is checked, so a reply needs
					// both error and msg to get past this point. Decoding turns "Wrong+password"
					// into "Wrong password".
					String desc = URLDecoder.decode(obj.getString("msg"), "UTF-8");
					if (code == 0) {
						// data must carry userid, token and qyflag. Each is saved as soon as it is
						// read, so a missing key stops the remaining saves.
						JSONObject data = obj.getJSONObject("data");
						PreferenceUtil pu = PreferenceUtil.getInstance(PreLoginActivity.this);
						pu.setUserId(data.getInt("userid"));
						pu.setToken(data.getString("token"));
						pu.setString("qyflag", data.getString("qyflag"));
						pu.setUserName(account);
						pu.setPassword(password);

						Intent intent = new Intent(PreLoginActivity.this, MainActivity.class);
						startActivity(intent);
						// finish removes the sign-in screen, so Back from MainActivity does not
						// return to it.
						finish();
					} else {
						Toast.makeText(PreLoginActivity.this, desc, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and no toast is shown.
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 在后台线程中回调，交给主线程处理
	@Override
	public void loginFinished(String result) {
		Message msg = new Message();
		msg.what = what_login;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	@Override
	public void loginTimeout() {
		handler.sendEmptyMessage(what_timeout);
	}
}
