/*
 * Lets the user save or clear an account name and password in the default shared preferences, and
 * toggle the auto-login flag held by PreferenceUtil. The on and off images stand for the flag:
 * their visibility is set from the stored value on creation and flipped on each tap, and the new
 * value is written at once. Save and clear both close the screen after a toast.
 */
package com.pelrelia.common.browser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelrelia.common.util.PreferenceUtil;

public class UserAccountActivity extends Activity {
	private EditText et_username;
	private EditText et_password;
	private Button btn_save;
	private Button btn_clear;
	private String user_name;
	private String password;
	private RelativeLayout rl_switch_login;
	private ImageView iv_open_login;
	private ImageView iv_close_login;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		initView();
		
		//set the isChecked status
		if(PreferenceUtil.getInstance(this).getAutoLogin().equals("1")){
			iv_open_login.setVisibility(View.VISIBLE);
			iv_close_login.setVisibility(View.INVISIBLE);
		}else{
			iv_open_login.setVisibility(View.INVISIBLE);
			iv_close_login.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		rl_switch_login = (RelativeLayout) findViewById(R.id.rl_switch_login);		
		iv_open_login = (ImageView) findViewById(R.id.iv_open_login);		
		iv_close_login = (ImageView) findViewById(R.id.iv_close_login);
			
		// Both fields are trimmed and must be non-empty. On success each value is committed under
		// its MyConstant key and the screen closes; otherwise a toast names the missing field and
		// the screen stays open.
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				user_name = et_username.getText().toString().trim();
				password = et_password.getText().toString().trim();
				
				if(user_name.equals("")){
					Toast.makeText(UserAccountActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
				}else if(password.equals("")){
					Toast.makeText(UserAccountActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UserAccountActivity.this);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString(MyConstant.PREF_USER_NAME, user_name).commit();
					edit.putString(MyConstant.PREF_USER_PASSWORD, password).commit();
					
					Toast.makeText(UserAccountActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		// Writes empty strings rather than removing the keys, then closes.
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(UserAccountActivity.this);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(MyConstant.PREF_USER_NAME, "").commit();
				edit.putString(MyConstant.PREF_USER_PASSWORD, "").commit();
				
				Toast.makeText(UserAccountActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		
		rl_switch_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String autologin,tipStr;
				// The visible image is the current state, so this flips it and stores "0" or "1"
				// to match; with the on image showing, a tap shows the off image and stores "0".
				if(iv_open_login.getVisibility() == View.VISIBLE){
					iv_open_login.setVisibility(View.INVISIBLE);
					iv_close_login.setVisibility(View.VISIBLE);
					autologin = "0";
					tipStr = "已取消自动登录";
				}else{
					iv_open_login.setVisibility(View.VISIBLE);
					iv_close_login.setVisibility(View.INVISIBLE);
					autologin = "1";
					tipStr = "已开启自动登录";
				}
				PreferenceUtil.getInstance(UserAccountActivity.this).setAutoLogin(autologin);
				Toast.makeText(UserAccountActivity.this, tipStr, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
