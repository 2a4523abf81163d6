/*
 * Builds the side menu: inflates the left_menu layout, registers this fragment as click listener
 * for every entry, and turns clicks into calls on the hosting MainActivity, mostly
 * switchWebFragment with a HttpUtil URL. Entry visibility is set in two stages: initMenu reads the
 * stored qyflag preference synchronously, then a background Runnable posts a sysdata request and
 * hands the raw response to a Handler, which parses it and toggles the wallet and guanzhu entries.
 * Both stages write to the view fields, so findViews must run before either of them.
 */
package com.pelrelia.common.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrelia.common.browser.MainActivity;
import com.pelrelia.common.browser.R;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Message.what tag that task sets and handler matches to route the sysdata response.
	 */
	private static final int what_sys_data = 1;
	private View friendView;
	private View orderView;
	private View walletView;
	private View myinfoView;
	private View linkView;
	private View couponView;
	private View guanzhuView;
	private View areaView;
	private View getOrderView;
	private View sellOrderView;
	private View huanOrderView;
	private View lirunView;
	private View logoutView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated with no parent, so container's layout params are not applied. findViews runs
		// before initMenu, and the request thread starts last, so the view fields are assigned
		// before the handler can use them.
		View view =	inflater.inflate(R.layout.left_menu, null);
		findViews(view);
		initMenu();
		//获取系统参数
		new Thread(task).start();
		return view;
	}
	
	public void findViews(View view)
	{
		friendView = view.findViewById(R.id.tvFriend);
		orderView = view.findViewById(R.id.tvMyOrder);
		walletView = view.findViewById(R.id.tvWallet);
		myinfoView = view.findViewById(R.id.tvMyInfo);
		linkView = view.findViewById(R.id.tvLink);
		couponView = view.findViewById(R.id.tvCoupon);
		guanzhuView = view.findViewById(R.id.tvGuanZhu);
		areaView = view.findViewById(R.id.tvArea);
		getOrderView = view.findViewById(R.id.tvGetOrder);
		sellOrderView = view.findViewById(R.id.tvSellOrder);
		huanOrderView = view.findViewById(R.id.tvHuanOrder);
		lirunView = view.findViewById(R.id.tvLiRun);
		logoutView = view.findViewById(R.id.tvLogout);
		
		// All thirteen entries share one listener; onClick tells them apart by view id.
		friendView.setOnClickListener(this);
		orderView.setOnClickListener(this);
		walletView.setOnClickListener(this);
		myinfoView.setOnClickListener(this);
		linkView.setOnClickListener(this);
		couponView.setOnClickListener(this);
		guanzhuView.setOnClickListener(this);
		areaView.setOnClickListener(this);
		getOrderView.setOnClickListener(this);
		sellOrderView.setOnClickListener(this);
		huanOrderView.setOnClickListener(this);
		lirunView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
	}
	
	private void initMenu()
	{
		String qyflag = PreferenceUtil.getInstance(getActivity()).getString("qyflag", "");
		// Only the exact value "1" shows the four entries. A missing preference falls back to "",
		// which hides them like any other value.
		if(qyflag.equals("1"))
		{
			areaView.setVisibility(View.VISIBLE);
			getOrderView.setVisibility(View.VISIBLE);
			sellOrderView.setVisibility(View.VISIBLE);
			huanOrderView.setVisibility(View.VISIBLE);
		}
		else
		{
			areaView.setVisibility(View.GONE);
			getOrderView.setVisibility(View.GONE);
			sellOrderView.setVisibility(View.GONE);
			huanOrderView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		// Ids are tested in turn; a view whose id is not listed here does nothing.
		if(v.getId() == R.id.tvFriend)
		{
			switchWebFragment(HttpUtil.URL_TUIJIAN_FRIEND);
		}
		else if(v.getId() == R.id.tvMyOrder)
		{
			switchWebFragment(HttpUtil.URL_ORDER);
		}
		else if(v.getId() == R.id.tvWallet) //钱包
		{
			switchWebFragment(HttpUtil.URL_WALLET);
		}
		else if(v.getId() == R.id.tvMyInfo)
		{
			switchWebFragment(HttpUtil.URL_MYINFO);
		}
		else if(v.getId() == R.id.tvLink)
		{
			switchWebFragment(HttpUtil.URL_LINK);
		}
		else if(v.getId() == R.id.tvCoupon)
		{
			switchWebFragment(HttpUtil.URL_COUPON);
		}
		else if(v.getId() == R.id.tvGuanZhu)
		{
			switchWebFragment(HttpUtil.URL_GUANZHU);
		}
		else if(v.getId() == R.id.tvArea)
		{
			switchWebFragment(HttpUtil.URL_AREA_MANAGE);
		}
		else if(v.getId() == R.id.tvGetOrder)
		{
			switchWebFragment(HttpUtil.URL_ORDER_GET);
		}
		else if(v.getId() == R.id.tvSellOrder)
		{
			switchWebFragment(HttpUtil.URL_ORDER_SELL);
		}
		else if(v.getId() == R.id.tvHuanOrder)
		{
			switchWebFragment(HttpUtil.URL_ORDER_HUAN);
		}
		else if(v.getId() == R.id.tvLiRun)
		{
			switchWebFragment(HttpUtil.URL_LIRUN);
		}
		else if(v.getId() == R.id.tvLogout)
		{
			logout();
		}
	}
	
	private void switchFragment(Fragment fragment, String title)
	{
		if(getActivity() != null && getActivity() instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.switchContent(fragment, title);
		}
	}
	
	private void switchWebFragment(String url)
	{
		// Delegates only when the host is a MainActivity; while the fragment is detached,
		// getActivity() is null and the click is dropped.
		if(getActivity() != null && getActivity() instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.switchWebFragment(url);
		}
	}
	
	private void logout()
	{
		if(getActivity() != null && getActivity() instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.logout();
		}
	}
	
	//获取系统参数
	Runnable task = new Runnable() 
	{
		@Override
		public void run()
		{
			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "sysdata"));
			
			// HttpUtil.post takes an array, so the list is copied element by element; with the
			// single method=sysdata pair the array has length 1.
			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
	        for (int i = 0; i < pairs.length; i++) 
	        {
	          pairs[i] = mPair.get(i);
	        }
	        
			// Runs on the worker thread, so the result is not applied here; it is passed in a
			// Message because the views may only be changed on the handler's thread.
			String result = HttpUtil.post(HttpUtil.URL_MOBILE, pairs);
			Message msg = new Message();
			msg.what = what_sys_data;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the fragment, and handleMessage runs there instead of on the worker.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String response = msg.obj.toString();
			switch (msg.what)
			{
				case what_sys_data:
				{
					try 
					{
						JSONObject obj = new JSONObject(response);
						int code = obj.getInt("error");
						String chineseMsg = URLDecoder.decode(obj.getString("msg"), "UTF-8");
						// Only error 0 changes visibility; any other code leaves the entries as
						// the layout and initMenu set them.
						if (code==0) 
						{
							final JSONObject objData = obj.getJSONObject("data");
							final int qbkg = objData.getInt("qbkg");
							final int gzkg = objData.getInt("gzkg");
							// A value of 1 hides the entry and any other number shows it; for
							// example, qbkg 0 makes the wallet visible and gzkg 1 hides guanzhu.
							if(qbkg == 1)
							{
								walletView.setVisibility(View.GONE);
							}
							else
							{
								walletView.setVisibility(View.VISIBLE);
							}
							if(gzkg == 1)
							{
								guanzhuView.setVisibility(View.GONE);
							}
							else
							{
								guanzhuView.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						// A response that is not JSON, or that lacks error, msg, data, qbkg or
						// gzkg, ends here and leaves the menu unchanged.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
			}
		}
	};
}
