/*
 * A menu row with a label and an optional icon, inflated from the shared item layout. An iconId of
 * 0 sets the icon to GONE, so it takes no layout space. setLabel can change the text later.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasano.swsidemenu.R;

public class BaseMenuItem extends MenuItem {
  private TextView itemLabel;
  private ImageView itemIcon;
  
  public BaseMenuItem(Context context,String label,int iconId){
    super(context);
    inflate(context, R.layout.sw_menu_item, this);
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
  
  public void setLabel(String label){
    itemLabel.setText(label);
  }
}
