package com.pelnetia.catchew.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;

/**
 * Full-screen translucent dialog showing a bitmap with a caption, closed by Back or by a tap on
 * its main layout. The tap path goes through ArticleImageClickListener, which uses closeOnTap to
 * dismiss only once.
 */
public class ArticleImageDialog extends Dialog {
	
	// ---------------------------------------------------------------------
	// Member/

	private String caption;

	private ImageView imageView;
	private TextView captionView;

	/**
	 * Cleared by the click listener before it dismisses, so taps after the first are ignored.
	 */
	boolean closeOnTap = true;

	// ---------------------------------------------------------------------
	// Constructor/
	
	public ArticleImageDialog(Context context, Bitmap bitmap, String text) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// Stored before initViews, which reads it into the caption view.
		this.caption = text;
		
		initViews();

        // The bitmap can only be set after initViews has found the image view.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
	}
	
	private void initViews() {
		
		setContentView(R.layout.article_detail_image_dialog);
		
		getWindow().getAttributes().windowAnimations = R.style.GuideDialogAnimation;
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.article_detail_image_dialog_ll_main);
		imageView = (ImageView) findViewById(R.id.article_detail_image_dialog_iv_content);
		captionView = (TextView) findViewById(R.id.article_detail_image_dialog_tv_caption);
		
		captionView.setText(caption);

        layoutMain.setOnClickListener(new ArticleImageClickListener(this));
	}
	
	// ---------------------------------------------------------------------
	// Override/

	@Override
	public void onBackPressed() {
        // Dismisses directly, then lets the default Back handling run as well.
        dismissDialog();
		super.onBackPressed();
	}

    final void dismissDialog() {
        dismiss();
    }
}
