/*
 * Builds a right-hand sliding menu on an activity and fills its list from MenuItem views kept in
 * one ArrayList, which the anonymous adapter reads each time the list draws. Adding an item does
 * not notify the list, so callers add items and then call refresh. loadXsellApps follows the same
 * order after parsing a JSON array fetched over HTTP. A trigger TextView toggles the menu, and the
 * open and close listeners are forwarded from the SlidingMenu callbacks.
 */
package com.drasano.swsidemenu;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.drasano.swsidemenu.menuitem.MenuItem;
import com.drasano.swsidemenu.menuitem.XsellAppMenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideMenu {
	private SlidingMenu menu;
	private TextView trigger;
	private ArrayList<MenuItem> items;
	private Activity activity;
	// The client holds its response handler only weakly, so the menu keeps the xsell one alive.
	private AsyncHttpResponseHandler xsellHandler;
	
	public interface OnOpenListener {
		public void onOpen();
	}
	
	public interface OnCloseListener {
		public void onClose();
	}
	
	public SideMenu(final Activity activity) {
		this.activity = activity;
		// configure the SlidingMenu
		menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.RIGHT);
		// Swipes over the content do not open the menu, so the trigger's toggle is the way shown
		// here to open it.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setShadowWidthRes(R.dimen.sw_sidemenu_shadow_width);
		menu.setShadowDrawable(R.drawable.sw_menu_shadow);
		menu.setBehindOffsetRes(R.dimen.sw_sidemenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.sw_menu_activity_settings);

		items = new ArrayList<MenuItem>();
		// The list and the version text are found through the activity, so these lookups must come
		// after setMenu and attachToActivity have put the menu layout into its view hierarchy.
		ListView menuListView = (ListView) activity.findViewById(R.id.menuListView);
	      // The adapter field's initializer runs before this constructor body, so the field is not
	      // null here. The adapter reads items only when the list asks for rows.
	      menuListView.setAdapter(adapter);
	      menuListView.setDivider(null);
	      
	      TextView metaText = (TextView) activity.findViewById(R.id.metaText);
	      // Any failure, such as the package not being found or a bad format string, leaves the
	      // version text blank and does not abort the constructor.
	      try {
	    	  PackageInfo	pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	    	  metaText.setText(String.format(activity.getString(R.string.version), pinfo.versionName));
	      } catch (Exception e){
	    	  metaText.setText("");
	      }
	}

	public void setOnOpenListener(final OnOpenListener listener) {
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {			
			@Override
			public void onOpened() {
				listener.onOpen();
			}
		});
	}
	
	public void setOnCloseListener(final OnCloseListener listener) {
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			
			@Override
			public void onClose() {
				listener.onClose();
			}
		});
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	public void setTrigger(TextView trigger) {
		this.trigger = trigger;
		this.trigger.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menu.toggle();
			}
		});
	}
	
	/**
	 * Appends without notifying the list; call refresh afterwards to show the new item.
	 */
	public void addItem(MenuItem item) {
		items.add(item);
	}
	
	/**
	 * Inserts at index and shifts later items; ArrayList throws IndexOutOfBoundsException for an
	 * index below 0 or above the size.
	 */
	public void addItem(int index, MenuItem item) {
		items.add(index, item);
	}
      
	public int indexOf(MenuItem item){
		return items.indexOf(item);
	}
	
	private BaseAdapter adapter = new BaseAdapter(){

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MenuItem getItem(int index) {
			// Only indexes at or past the end return null; a negative index still reaches
			// items.get and throws.
			if(items.size() > index){
				return items.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The item is itself the row view, so convertView is ignored. The slide-in plays only
			// on the first draw because the flag is cleared right after, while reload runs on
			// every draw.
			MenuItem m = items.get(position);
			if(m.isFirstLoad()){
				m.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.sw_menu_slide_in));
				m.setFirstLoad(false);
			}
			m.reload();
			return m;
		}
		
	};
	
	/**
	 * Adds one item for each entry whose status is 1. A missing name, icon, url or deeplink
	 * becomes an empty string. A malformed entry or a missing status stops parsing there, and
	 * items already added are kept and shown.
	 */
	public void loadXsellApps(String url){
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, xsellHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response){
				try {
					JSONArray jsonArray = new JSONArray(response);
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject appObj = jsonArray.getJSONObject(i);
						if(appObj.getInt("status") == 1){
							addItem(new XsellAppMenuItem(activity,appObj.has("name") ? appObj.getString("name") : "",appObj.has("icon") ? appObj.getString("icon") : "",appObj.has("url") ? appObj.getString("url") : "",appObj.has("deeplink") ? appObj.getString("deeplink") : ""));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refresh();
			}
			@Override
			public void onFailure(Throwable error, String content){
				// A failure only logs, and the menu keeps whatever items it already had.
				Log.i("test","failed:"+error+" next:"+content);
			}
		});
	}
}
