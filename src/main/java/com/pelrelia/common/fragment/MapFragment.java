/*
 * Shows a Baidu map with the user's position and umbrella points fetched from the server, and
 * hands taps off to web pages in the hosting activity. When the view is created, a background
 * thread posts the user id to the server and hands the JSON reply to a main-thread handler, which
 * parses it into the areas list and redraws one marker per point. Location tracking starts in
 * initView; the listener centers the map and draws the user's marker on the first fix after each
 * start, then stops the client, so startLoc is needed for a fresh fix. Search results come in
 * through showAddress or updateCenter, each of which removes the previous search marker. Marker
 * taps and button clicks lead to switchWebFragment, which acts only while a MainActivity hosts the
 * fragment.
 */
package com.pelrelia.common.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelrelia.common.browser.MainActivity;
import com.pelrelia.common.browser.R;
import com.pelrelia.common.model.Address;
import com.pelrelia.common.model.AreaModel;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment implements View.OnClickListener {

	/**
	 * Log tag used by SDKReceiver when it logs each broadcast action.
	 */
	private static final String LTAG = MapFragment.class.getSimpleName();
	private Button btnBorrow;
	private Button btnBuy;//购买雨伞
	private ImageView ivOrder;//我的订单

	// MapView 是地图主控件
	MapView mMapView;
	BaiduMap mBaiduMap;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Registered with the location client in initView; it receives every fix the client delivers.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	private SDKReceiver mReceiver;

	// UI相关
	BitmapDescriptor mCurrentMarker;
	/**
	 * Marker for the user's own position, removed and redrawn on each first fix; clicks on it are
	 * ignored.
	 */
	private Marker mMyMarker;
	/**
	 * The one search marker on the map; showAddress and updateCenter each remove the old one
	 * before adding theirs.
	 */
	private Marker mSearchMarker;
	/**
	 * Markers drawn for the server points; addInfosOverlay removes every marker listed here before
	 * drawing a new set, so markers added elsewhere must not go in this list.
	 */
	private List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Points from the last reply with error 0, filled in the handler.
	 */
	private List<AreaModel> areas = new ArrayList<AreaModel>();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor bitmapA;
	/**
	 * True until a fix has been handled; startLoc sets it back so the next fix recenters the map.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Last fix, written on every location callback, not only the first.
	 */
	private double latitude;
	private double longitude;
	private Marker mMarkerA;
	private Context mContext = null;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler(){
		// Runs the reply from task; what == 1 is the only message task sends, and msg.obj holds
		// the raw response text.
		public void handleMessage(android.os.Message msg) {
			String response = msg.obj.toString();
			if(msg.what == 1){
				try {
					int code = new JSONObject(response).getInt("error");
					// Only error == 0 replaces the points, and only while the fragment is still attached;
					// any other code, or unparsable JSON, leaves the markers already shown.
					if(code == 0 && getActivity() != null){
						// getListData appends parsed points straight into areas, so clearing first
						// leaves only this reply's points.
						areas.clear();
						areas.addAll(getListData(response));
						addInfosOverlay(areas);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	Runnable task = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started in onCreateView, so it reads the stored user id
			// through the application context kept in mContext.
			int userid = PreferenceUtil.getInstance(mContext).getUserId();
			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "umbrella"));
			mPair.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for (int i = 0; i < pairs.length; i ++) {
				pairs[i] = mPair.get(i);
			}
			// Blocking network call, which is why task runs off the main thread and hands its
			// result back through handler.
			String result = HttpUtil.post(HttpUtil.URL_MOBILE, pairs); 
			Message msg = new Message();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the application context so task can read preferences on its own thread.
		mContext = getActivity().getApplicationContext();
		// 初始化地图
		SDKInitializer.initialize(getActivity().getApplicationContext());
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		// Registered here and unregistered in onDestroy; the two actions match the two messages
		// SDKReceiver shows.
		getActivity().registerReceiver(mReceiver, iFilter);
		// 初始化图标
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_red);
		// Both descriptors are recycled in onDestroy, after the map is destroyed.
		bitmapA = BitmapDescriptorFactory.fromResource(R.drawable.zb);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_map, null);
		initView(view);
		// A fresh request runs every time the view is created, replacing the point markers when
		// the reply arrives.
		new Thread(task).start();
		return view;
	}

	private void initView(View view) {
		btnBorrow = (Button) view.findViewById(R.id.btnBorrow);
		btnBorrow.setOnClickListener(this);
		btnBuy = (Button) view.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
		ivOrder = (ImageView) view.findViewById(R.id.ivOrder);
		ivOrder.setOnClickListener(this);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 设置默认缩放比例
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build()));
		// 定位初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms, but the listener stops the client after the first fix it
		// handles.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * @param marker 被点击的 marker
			 */
			public boolean onMarkerClick(Marker marker) {
				// The user's own marker, like a search marker placed by updateCenter, has no extra info
				// and does nothing when clicked.
				if (marker == mMyMarker || marker.getExtraInfo() == null) {
				} else if (marker == mSearchMarker) {
					//获取marker中的数据info
					Bundle bundle = marker.getExtraInfo(); 
					// Only showAddress puts an Address under "info", so the search marker gets
					// here only when it came from that method.
					Address infoUtil = (Address) bundle.getSerializable("info");
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_address, null);
					TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
					TextView tvDetail = (TextView) view.findViewById(R.id.tvDetail);
					tvTitle.setText(infoUtil.getTitle());
					tvDetail.setText(infoUtil.getAddress());
					BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
					double lat = Double.valueOf(infoUtil.getLat());
					double lng = Double.valueOf(infoUtil.getLng());
					//创建点中地图Marker的提示信息的点击事件监听
					LatLng latLng = new LatLng(lat, lng);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();//隐藏InfoWindow
						}
					};
					// The window is drawn from the inflated address view at the address point,
					// with -67 passed as its vertical offset; tapping it hides it again.
					InfoWindow infoWindow = new InfoWindow(bitmapDescriptor, latLng, -67, listener);
					mBaiduMap.showInfoWindow(infoWindow);// 显示InfoWindow
				} else {
					//点击网点打开导航页面
					AreaModel info = (AreaModel) marker.getExtraInfo().get("info");
					// The navigation page gets the point id and the address as province, city,
					// area and street joined with no separators, encoded for the query.
					String url = HttpUtil.URL_LOGIN + 
							 "/daohang.asp?id=" + info.getId() +
							 "&address=" + Uri.encode(info.getProvince() + info.getCity() + 
							             info.getArea() + info.getClassAdd());
					// For example id 7 with province "A", city "B", area "C" and street "D" gives
					// URL_LOGIN + "/daohang.asp?id=7&address=" followed by the encoded "ABCD".
					switchWebFragment(url);
				}
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
		// 取消监听 SDK 广播
		getActivity().unregisterReceiver(mReceiver);
		bitmapA.recycle();
		mCurrentMarker.recycle();
	}

	/**
	 * 更新Overlay
	 */
	private void updateOverlay(double lng, double lat) {
		// add marker overlay
		LatLng llA = new LatLng(lat, lng);
		// Takes longitude before latitude, swapped into LatLng, and draws with bitmapA at zIndex
		// 9, keeping the marker in mMarkerA.
		OverlayOptions ooA = new MarkerOptions().position(llA).icon(bitmapA).zIndex(9);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
	}

	/**
	 * 将地址在地图中间显示
	 */
	public void updateCenter(double lng, double lat) {
		// The marker placed here carries no extra info, so the click listener ignores it.
		if (mSearchMarker != null) {
			mSearchMarker.remove();
		}
		LatLng cenpt = new LatLng(lat, lng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
		MarkerOptions markerOptions = new MarkerOptions().icon(bitmap).position(cenpt);
		mSearchMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 将查询的地址用marker显示，并移到地图中心
	 */
	public void showAddress(Address address) {
		if (mSearchMarker != null) {
			mSearchMarker.remove();
		}
		// The address holds its coordinates as strings; Double.valueOf throws
		// NumberFormatException if either is not a number.
		double lat = Double.valueOf(address.getLat());
		double lng = Double.valueOf(address.getLng());
		LatLng cenpt = new LatLng(lat, lng);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
		MarkerOptions markerOptions = new MarkerOptions().icon(bitmap).position(cenpt);
		mSearchMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
		//设置marker数据
		Bundle bundle = new Bundle();  
		// Storing the address under "info" is what makes a click on this marker open the info
		// window.
		bundle.putSerializable("info", address); 
		mSearchMarker.setExtraInfo(bundle); 
		// 显示地图中心点
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	/**
	 * 开始定位
	 */
	public void startLoc() {
		// Resets the first-fix flag before restarting, because the listener stopped the client
		// after the last fix.
		isFirstLoc = true;
		mLocClient.start();
	}

	/**
	 * 显示覆盖物
	 */
	public void addInfosOverlay(List<AreaModel> infos) {
		// Removing the previous set first keeps one marker per point across repeated replies.
		for (Marker m : markerList) {
			m.remove();
		}
		markerList.clear();
		for (AreaModel info : infos) {
			// jwdu is read as "longitude,latitude": "116.40, 39.91" gives lng 116.40 and lat 39.91
			// after trim; a value without a comma throws ArrayIndexOutOfBoundsException.
			String[] arr = info.getJwdu().split(",");
			double lng = Double.valueOf(arr[0].trim());
			double lat = Double.valueOf(arr[1].trim());
			LatLng latLng = new LatLng(lat, lng);
			
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_umbrella, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tvTitle);
			// Label shows the remaining umbrellas and empty slots from shengyu and kong, e.g. 3
			// and 5 give "现剩3把,空5个".
			tv_title.setText(String.format("现剩%s把,空%s个", info.getShengYu(), info.getKong()));
		    
			// The marker icon is the inflated label rendered to a bitmap, since the view itself is
			// never attached to a window.
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(markerIcon).zIndex(9);
			//显示图标在地图上
			Marker marker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			//存储数据信息
			Bundle bundle = new Bundle();  
			bundle.putSerializable("info", info); 
		    marker.setExtraInfo(bundle);  
		    markerList.add(marker);
		    
		}
	}
	
	/**
     * View转Bitmap
     */
    private Bitmap getViewBitmap(View addViewContent) {  
  
        // Renders a detached view: it must be measured and laid out by hand before its drawing
        // cache holds anything.
        addViewContent.setDrawingCacheEnabled(true);  
  
        // UNSPECIFIED specs let the view take the size its layout asks for, with no bound from a
        // parent.
        addViewContent.measure(  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
  
        addViewContent.layout(0, 0,  
                addViewContent.getMeasuredWidth(),  
                addViewContent.getMeasuredHeight());  
  
        addViewContent.buildDrawingCache();  
        Bitmap cacheBitmap = addViewContent.getDrawingCache();  
        return Bitmap.createBitmap(cacheBitmap);
    }  

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// Only the first fix after a start moves the map and redraws the user's marker; later
			// fixes just update the stored coordinates.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				//设置地图显示在当前位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				
				if (mMyMarker != null) {
					mMyMarker.remove();
				}
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_current, null);
				BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(getViewBitmap(view));
				OverlayOptions overlayOptions = new MarkerOptions().position(ll).icon(markerIcon).zIndex(9);
				//显示图标在地图上
				mMyMarker = (Marker) (mBaiduMap.addOverlay(overlayOptions));
			}

			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// Stopping here makes each start yield one handled fix despite the 1000 ms scan span.
			mLocClient.stop();
		}

		/**
		 * Left empty; only onReceiveLocation drives the map.
		 */
		public void onReceivePoi(BDLocation location) {
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(LTAG, "action: " + action);
			// The message view is looked up in the activity's layout, not the fragment's.
			TextView text = (TextView) getActivity().findViewById(R.id.text_Info);
			text.setTextColor(Color.RED);
			if (action.equals("permission check error")) {
				text.setText("key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
			} else if (action.equals("network error")) {
				text.setText("网络出错");
			}
		}
	}

	public void onClick(View v) {
		// Each control opens its own HttpUtil page through switchWebFragment.
		if (v.getId() == R.id.btnBorrow) {//下单用伞
			switchWebFragment(HttpUtil.URL_XIADAN);
		} else if (v.getId() == R.id.btnBuy) {//购买雨伞
			switchWebFragment(HttpUtil.URL_GOUMAI);
		} else if (v.getId() == R.id.ivOrder) {//我的订单
			switchWebFragment(HttpUtil.URL_ORDER);
		}
	}

	private void switchWebFragment(String url) {
		// Does nothing while detached or when hosted by any activity other than MainActivity, so
		// clicks and marker taps are then dropped.
		if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) this.getActivity();
			mainActivity.switchWebFragment(url);
		}
	}

	private ArrayList<AreaModel> getListData(String result) throws JSONException {
		ArrayList<AreaModel> datas = new ArrayList<AreaModel>();
		JSONObject jobj = new JSONObject(result);
		// Points are read from the "data" array; a reply without it throws JSONException, which
		// the handler catches, leaving the old markers.
		JSONArray jsonarr = jobj.getJSONArray("data");
		 Log.e("dbg", "ListData=" + jsonarr.length());
		for (int i = 0; i < jsonarr.length(); i++) {
			JSONObject jo = (JSONObject) jsonarr.get(i);
			
			// Every field is read with getString, so a point missing any of these keys throws and
			// stops the whole parse.
			String id = jo.getString("id");
			String classname = jo.getString("classname");
			String province = jo.getString("province");
			String city = jo.getString("city");
			String area = jo.getString("area");
			String classadd = jo.getString("classadd");
			String jwdu = jo.getString("jwdu");
			String glid = jo.getString("glid");
			String shuliang = jo.getString("shuliang");
			String hao = jo.getString("hao");
			String shengyu = jo.getString("shengyu");
			String kong = jo.getString("kong");
			
			AreaModel model = new AreaModel( id, classname,  province,  city,  area,
					 classadd,  jwdu,  glid,  shuliang,  hao,  shengyu,
					 kong);
			// Each model goes straight into areas while datas is returned empty, so the handler's
			// addAll adds nothing further.
			areas.add(model);
		}
		return datas;
	}
}
