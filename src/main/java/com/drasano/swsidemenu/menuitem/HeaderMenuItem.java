/*
 * A header row built like the plain item but from the header layout. A nonzero iconId is shown,
 * and 0 hides the icon. The two-argument constructor passes 0, so headers made with it have no
 * icon.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasano.swsidemenu.R;

public class HeaderMenuItem extends MenuItem {
	private TextView itemLabel;
	private ImageView itemIcon;

	public HeaderMenuItem(Context context, String label, int iconId) {
		super(context);
		inflate(context, R.layout.sw_menu_item_header, this);
		itemLabel = (TextView) findViewById(R.id.textLabel);
		itemIcon = (ImageView)findViewById(R.id.imageView);
		if(iconId != 0){
			itemIcon.setImageResource(iconId);
			itemIcon.setVisibility(View.VISIBLE);
		}else{
			itemIcon.setVisibility(View.GONE);
		}
		itemLabel.setText(label);
	}

	public HeaderMenuItem(Context context,String label) {
		this(context,label,0);
	}	
}
