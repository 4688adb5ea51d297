/*
 * Builds a button whose background is the given image resource, with its maximum size set to the
 * image's pixel size.
 */
package inlogic.android.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;

public class CloseView extends Button {

	Bitmap closeBtn;
	Paint paint;
	 int width;
	public CloseView(Context context,int resourceID) {
		super(context);

		// Decoded here only to read the image's width and height for the size limits.
		closeBtn = BitmapFactory.decodeResource(this.getResources(), resourceID);
		paint = new Paint();
		this.setBackgroundResource(resourceID);
		this.setMaxHeight(closeBtn.getHeight());		
		this.setMaxWidth(closeBtn.getWidth());
		// Clears both the TextView and View minimum sizes, so default button minimums cannot
		// enlarge it.
		this.setMinHeight(0);
		this.setMinimumHeight(0);
		this.setMinWidth(0);
		this.setMinimumWidth(0);
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

}
