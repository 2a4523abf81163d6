/*
 * Decides where the app goes at launch: on first run it shows four intro slides, and on later runs
 * it either logs in automatically with stored credentials or opens the login screen. LoginUtil
 * reports back through loginFinished or loginTimeout. loginFinished passes the raw response to
 * handler, which parses it on the main thread and opens the main or login screen. A second path
 * runs a timer tick through handlerLogin, which starts loginTask threads that feed the same
 * handler. The fields mLogined and mLoginCount are shared by these pieces.
 */
package com.example.myapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pelrelia.common.browser.MainActivity;
import com.pelrelia.common.browser.PreLoginActivity;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.LoginCallbackInterface;
import com.pelrelia.common.util.LoginUtil;
import com.pelrelia.common.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultIntro extends AppIntro implements LoginCallbackInterface {

    /**
     * Preference key whose value "1" means the slides were already shown; any other value,
     * including the "0" read when absent, shows them.
     */
    public static final String PREF_WELCOME_HIDE = "welcome_hide";
    /**
     * Set true only by handler after a response with error code 0; handlerLogin reads it to stop
     * starting login attempts.
     */
    private boolean mLogined = false;
    /**
     * Counts loginTask runs; each run adds one at its start, and handlerLogin starts no new run
     * once the count reaches 3.
     */
    private int mLoginCount = 0;
    private int TIME=3000;
    /**
     * Reacts only to what 11. While not logged in and under three attempts it starts another
     * loginTask thread; otherwise it cancels the timer. For example, after counts 1, 2 and 3 the
     * next tick cancels.
     */
    Handler handlerLogin = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 11){
                if(mLogined == false && mLoginCount < 3){
                    new Thread(loginTask).start();
                }else{
                    timer.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };

    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it only posts what 11 and leaves the work to handlerLogin
     * on the main thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 11;
            handlerLogin.sendMessage(message);
        }
    };
    @Override
    public void init(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing key reads as "0", so a fresh install shows the slides; commit writes the flag
        // synchronously, so the next launch takes the else branch.
        if (!preferences.getString(PREF_WELCOME_HIDE, "0").equals("1")) {
            splash.setVisibility(View.GONE);
            addSlide(new FirstSlide(), getApplicationContext());
            addSlide(new SecondSlide(), getApplicationContext());
            addSlide(new ThirdSlide(), getApplicationContext());
            addSlide(new FourthSlide(), getApplicationContext());

            preferences.edit().putString(PREF_WELCOME_HIDE, "1").commit();
        }else {
            boolean isLogin = true;
            // A stored id of 0 means no saved account; a nonzero id starts an asynchronous login
            // whose outcome arrives in loginFinished or loginTimeout.
            int userid = PreferenceUtil.getInstance(this).getUserId();
            if(userid != 0){
                String user_account = PreferenceUtil.getInstance(this).getUserName();
                String user_password = PreferenceUtil.getInstance(this).getPassword();
                LoginUtil lu = LoginUtil.getInstance();
                lu.setLoginCallback(DefaultIntro.this);
                lu.Login(user_account, user_password);
                // Clearing the flag suppresses the delayed jump below, so only the login callbacks
                // decide the next screen.
                isLogin = false;
            }
            if(isLogin) {
                // Keeps the splash on screen for 2000 ms before opening the login screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLoginActivity();
                    }
                }, 2000);
            }
        }
    }
    /**
     * Finishing this activity keeps Back from returning to the splash or slides.
     */
    private void loadMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    private void loadLoginActivity() {
        Intent intent = new Intent(this, PreLoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Sends method, account and password from preferences as form pairs, copied into an array for
     * HttpUtil.post, and posts the raw result with what 1 to handler.
     */
    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            mLoginCount ++;
            String account = PreferenceUtil.getInstance(DefaultIntro.this).getUserName();
            String password = PreferenceUtil.getInstance(DefaultIntro.this).getPassword();

            ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
            mPair.add(new BasicNameValuePair("method", "login"));
            mPair.add(new BasicNameValuePair("account", account));
            mPair.add(new BasicNameValuePair("password", password));
            BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
            for(int i = 0; i < pairs.length; i++){
                pairs[i] = mPair.get(i);
            }
            String result = HttpUtil.post(HttpUtil.URL_MOBILE, pairs);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    };
    @SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
        public void handleMessage(Message msg){
            String response = msg.obj.toString();
            if(msg.what == 1){
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("error");
                    URLDecoder.decode(obj.getString("msg"), "UTF-8");
                    if(code == 0){
                        mLogined = true;
                        String token = obj.getJSONObject("data").getString("token");
                        PreferenceUtil.getInstance(DefaultIntro.this).setToken(token);

                        loadMainActivity();
                    }else{
                        PreferenceUtil.getInstance(DefaultIntro.this).setUserId(0);
                        PreferenceUtil.getInstance(DefaultIntro.this).setToken("");
                        PreferenceUtil.getInstance(DefaultIntro.this).setUserName("");
                        PreferenceUtil.getInstance(DefaultIntro.this).setPassword("");
                        PreferenceUtil.getInstance(DefaultIntro.this).setToken("");
                        loadLoginActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadLoginActivity();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Skip, Done and the getStarted button all open the main screen directly, without any login
     * attempt.
     */
    @Override
    public void onSkipPressed() {
        // Do something when users tap on Skip button.
        loadMainActivity();
    }

    @Override
    public void onDonePressed() {
        // Do something when users tap on Done button.
        loadMainActivity();
    }

    public void getStarted(View v) {
        loadMainActivity();
    }

	@Override
	public void loginFinished(String result) {
		  // Wraps the callback result as what 1 so it follows the same parsing and navigation path
		  // as loginTask, on the handler's thread.
		  Message msg = new Message();
          msg.what = 1;
          msg.obj = result;
          handler.sendMessage(msg);
		
	}

	@Override
	public void loginTimeout() {
		// 在定时器线程中回调，交给主线程处理
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DefaultIntro.this,"服务器忙，登录超时",Toast.LENGTH_SHORT).show();
				loadLoginActivity();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops any further what 11 ticks from reaching handlerLogin after the
		// activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
