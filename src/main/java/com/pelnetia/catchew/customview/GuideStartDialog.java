package com.pelnetia.catchew.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnetia.catchew.R;

/**
 * Full-screen translucent dialog showing one image resource. It is dismissed by Back or, once, by
 * a tap on its main layout through GuideStartClickListener and closeOnTap.
 */
public class GuideStartDialog extends Dialog {
	
	// ---------------------------------------------------------------------
	// Member/

	private ImageView imageView;

	/**
	 * Cleared by the click listener before dismissing, so only the first tap acts.
	 */
	boolean closeOnTap = true;

	// ---------------------------------------------------------------------
	// Constructor/
	
	public GuideStartDialog(Context context, final int startResource, final boolean isTablet) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		setupView(isTablet);

        if (imageView != null) {
            // Set after setupView, which finds the image view; startResource goes straight to
            // setImageResource.
            imageView.setImageResource(startResource);
        }
	}
	
	private void setupView(boolean isTablet) {
		
		setContentView(R.layout.guide_start);
		
		getWindow().getAttributes().windowAnimations = R.style.GuideDialogAnimation;
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout layoutMain = (LinearLayout) findViewById(R.id.guide_start_ll_main);
		imageView = (ImageView) findViewById(R.id.guide_start_iv_content);

        // Tablets center the scaled image; other devices align it to the top-left.
        if (isTablet) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }

        layoutMain.setOnClickListener(new GuideStartClickListener(this));
	}
	
	// ---------------------------------------------------------------------
	// Override/

	@Override
	public void onBackPressed() {
        // Dismisses directly, then runs the default Back handling too.
        dismissDialog();
		super.onBackPressed();
	}

    //----------------------------------------------------------------------
    //Method/

    final void dismissDialog() {
        dismiss();
    }
}
