/*
 * The search button hands the trimmed text to a worker thread. That thread runs the blocking
 * Geocoder lookup in search and posts the result list to handler on the main thread. The handler
 * replaces addressList and refreshes AddressAdapter, which renders from that same list, so the
 * list only changes on the main thread. Tapping a result row finishes with that Address as the
 * "address" extra.
 */
package com.pelrelia.common.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrelia.common.model.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索：用系统 Geocoder 查找输入的地点，选中后把 Address 返回给 MainActivity
 */
public class AddressSearchActivity extends Activity {
	/**
	 * Message id that marks search results for handler.
	 */
	private static final int what_search = 1;
	private EditText searchEdit;
	private Button btnSearch;
	private LinearLayout llLoc;
	private ListView listView;
	/**
	 * Backs both the adapter and the row click, so list positions map directly to entries.
	 */
	private List<Address> addressList = new ArrayList<Address>();
	private AddressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_search);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		btnSearch = (Button) findViewById(R.id.btn_search);
		llLoc = (LinearLayout) findViewById(R.id.ll_loc);
		listView = (ListView) findViewById(R.id.shoplist);
		adapter = new AddressAdapter();
		listView.setAdapter(adapter);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String text = searchEdit.getText().toString().trim();
				// Empty or whitespace-only input is rejected before any thread starts.
				if (text.equals("")) {
					Toast.makeText(AddressSearchActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
					return;
				}
				// Geocoder blocks on the network, so the lookup runs off the main thread. Each tap
				// starts a new thread, and whichever reply arrives last replaces the list.
				new Thread(new Runnable() {
					public void run() {
						Message msg = new Message();
						msg.what = what_search;
						msg.obj = search(text);
						handler.sendMessage(msg);
					}
				}).start();
			}
		});

		// 我的位置：不带地址返回，由 MainActivity 重新定位
		llLoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The Address goes in as a Serializable, so the receiver reads the whole object
				// back out of the Intent.
				intent.putExtra("address", addressList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 在后台线程中查找地址
	 */
	private List<Address> search(String text) {
		List<Address> list = new ArrayList<Address>();
		Geocoder geocoder = new Geocoder(this);
		try {
			// Asks for at most 10 matches. Null results and an IOException both leave the list
			// empty, which the handler reports as not found.
			List<android.location.Address> results = geocoder.getFromLocationName(text, 10);
			if (results != null) {
				for (android.location.Address a : results) {
					String line = a.getAddressLine(0);
					// The feature name becomes the title when present; otherwise the first address
					// line is used.
					String title = a.getFeatureName() != null ? a.getFeatureName() : line;
					// Coordinates are kept as decimal strings via String.valueOf(double).
					list.add(new Address(title, line, String.valueOf(a.getLatitude()),
							String.valueOf(a.getLongitude())));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == what_search) {
				// Clear and add replace the whole list, so no results from an earlier search
				// remain.
				addressList.clear();
				addressList.addAll((List<Address>) msg.obj);
				adapter.notifyDataSetChanged();
				if (addressList.isEmpty()) {
					Toast.makeText(AddressSearchActivity.this, "没有找到该地址", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Reads addressList directly, so notifyDataSetChanged must follow every change to that list.
	 */
	class AddressAdapter extends BaseAdapter {
		public int getCount() {
			return addressList.size();
		}

		public Object getItem(int position) {
			return addressList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the ListView has no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(AddressSearchActivity.this).inflate(R.layout.address_item, parent, false);
			}
			Address addr = addressList.get(position);
			((TextView) convertView.findViewById(R.id.tvTitle)).setText(addr.getTitle());
			((TextView) convertView.findViewById(R.id.tv_addr)).setText(addr.getAddress());
			return convertView;
		}
	}
}
