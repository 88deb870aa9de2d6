/*
 * A cross-promotion row that shows a label and an icon loaded from a URL. On a tap it tries the
 * deeplink first, as an installed package's launch intent and then as a URI for ACTION_VIEW. It
 * opens the affiliate URL if that start throws. The four-argument constructor leaves deeplink
 * null, so items built with it always open the affiliate URL.
 */
package com.drasano.swsidemenu.menuitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.drasano.swsidemenu.R;
import com.drasano.swsidemenu.utils.ImageHelper;

public class XsellAppMenuItem extends MenuItem {
	private TextView itemLabel;
	private ImageView itemIcon;
	private String url = null;
	private String deeplink = null;
	
	private Context context;

	public XsellAppMenuItem(Context context, String label, String imageUrl, String affiliateUrl, String deeplink) {
		// The chained constructor already sets the click listener, which is fine because the
		// listener reads deeplink only at click time.
		this(context, label, imageUrl, affiliateUrl);
		this.deeplink = deeplink;
	}

	public XsellAppMenuItem(Context context, String label, String imageUrl, String affiliateUrl) {
		super(context);
		inflate(context, R.layout.sw_menu_item_xs, this);
		itemLabel = (TextView) findViewById(R.id.textLabel);
		itemIcon = (ImageView)findViewById(R.id.imageView);
		this.context = context;
		this.url = affiliateUrl;
		// onLoaded receives the fetched or cached bitmap and replaces the icon with a rounded
		// copy.
		UrlImageViewHelper.setUrlDrawable(itemIcon, imageUrl, null, 60000, new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(50,50);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.setMargins(15, 15, 15, 0);
				Bitmap roundedBitmap;
				// If rounding throws, the unrounded bitmap is shown, so the icon is not left
				// empty.
				try {
					roundedBitmap = ImageHelper.getRoundedCornerBitmap(loadedBitmap, 30);					
				} catch (Exception e) {
					roundedBitmap = loadedBitmap;
				}
				imageView.setImageBitmap(roundedBitmap);
			}
		});
		itemLabel.setText(label);

		setOnClickListener(listener);
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("UrlMenuItem","Clicked deeplink "+deeplink);
			if (deeplink != null && deeplink.length() != 0) {
				// The deeplink is first treated as a package name. getLaunchIntentForPackage
				// returns null when no such package is installed or it has no launcher entry, and
				// the deeplink is then parsed as a URI.
				Intent targetApp = context.getPackageManager().getLaunchIntentForPackage(deeplink);
				if (targetApp != null) {
					context.startActivity(targetApp);
				} else {
					try {
						targetApp = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
						context.startActivity(targetApp);
					} catch (Exception e) {
						openAffiliateUrl();
					}
				}
			} else {
				openAffiliateUrl();
			}
		}
		
		private void openAffiliateUrl() {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
			Log.i("UrlMenuItem","Clicked " + url);
		}
	};
}
