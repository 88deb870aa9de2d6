/*
 * A menu row that opens its URL when tapped. The constructor tests the URL against a Facebook page
 * pattern. On a match, the click handler first tries the Facebook app's page link and falls back
 * to the browser if starting it throws. Any other URL goes straight to an ACTION_VIEW intent.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasano.swsidemenu.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlMenuItem extends MenuItem {
	private TextView itemLabel;
	private ImageView itemIcon;
	private String url = null;
	
	private String facebookID;
	private boolean isFacebookLink = false;

	public UrlMenuItem(Context context, String label, int iconId, String url) {
		super(context);
		inflate(context, R.layout.sw_menu_item, this);
		itemLabel = (TextView) findViewById(R.id.textLabel);
		itemIcon = (ImageView)findViewById(R.id.imageView);
		this.url = url;
		
        Pattern pattern = Pattern.compile("^http[s]*://[www.]*facebook.com/(.+?)/*$");
        Matcher matcher = pattern.matcher(url);
        if(matcher.find()){
            if(!matcher.group(1).equals("")) {
            	isFacebookLink = true;
            	facebookID = matcher.group(1);
            }
        }
		if(iconId != 0){
			itemIcon.setImageResource(iconId);
			itemIcon.setVisibility(View.VISIBLE);
		}else{
			itemIcon.setVisibility(View.GONE);
		}
		itemLabel.setText(label);
		
		// The listener field is initialized before this constructor body runs, so it is already
		// set here.
		setOnClickListener(listener);
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (isFacebookLink) {
				try {
					Log.i("Facebook via fb app","Clicked " + url + "ID:" + facebookID);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"  +facebookID));
					getContext().startActivity(intent);
				} catch (Exception e) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
					Log.i("Facebook via browser","Clicked " + url);
				}
			} else {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(intent);
				Log.i("UrlMenuItem","Clicked " + url);
			}
		}
	};
}
