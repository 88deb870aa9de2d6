/*
 * A menu row with a label, an optional icon and a ToggleButton; the constructor supplies the
 * button's starting state and its change listener.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drasano.swsidemenu.R;

public class ToggleMenuItem extends MenuItem {
	private TextView itemLabel;
	private ImageView itemIcon;
	private ToggleButton toggleButton;

	public ToggleMenuItem(Context context, String label, int iconId, boolean toggledOn, CompoundButton.OnCheckedChangeListener listener) {
		super(context);
		inflate(context, R.layout.sw_menu_item_toggle, this);
		itemLabel = (TextView) findViewById(R.id.textLabel);
		itemIcon = (ImageView)findViewById(R.id.imageView);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		if(iconId != 0){
			itemIcon.setImageResource(iconId);
			itemIcon.setVisibility(View.VISIBLE);
		}else{
			itemIcon.setVisibility(View.GONE);
		}
		itemLabel.setText(label);
		// The state is set before the listener is attached, so this initial setChecked does not
		// call the caller's listener.
		toggleButton.setChecked(toggledOn);
		toggleButton.setOnCheckedChangeListener(listener);
	}
}
