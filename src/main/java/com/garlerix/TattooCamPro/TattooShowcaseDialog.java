/*
 * Shows one tattoo full-screen, chosen by group and child position, and reports that same pair to
 * the listener when Save is pressed, then dismisses itself. Groups 0 to 5 read the built-in id
 * arrays, group 6 shows nothing, and higher groups map to external package index group minus 7 in
 * the shared database.
 */
package com.garlerix.TattooCamPro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class TattooShowcaseDialog extends Dialog implements View.OnClickListener{

	ImageView _tattooImg = null;
	Button _saveButt = null;
	Drawable _picBM = null;
	Context _baseContext = null;
	
	OnClickSaveListener _listener = null;
	
	int _grpId;
	int _tattId;
	
	public interface OnClickSaveListener{
		public void onChosen(int groupId, int pos);
	}
	
	public TattooShowcaseDialog(Context context, int group, int pos, OnClickSaveListener lsnr) {
		super(context);
		_baseContext = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tattoo_show_dialog);
		
		// Copying the current attributes keeps the other window settings while only width and
		// height are widened to fill the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(params);
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);

		_tattooImg = (ImageView)findViewById(R.id.tattShowImg);
		_saveButt = (Button)findViewById(R.id.savePrintButt);
		
		_listener = lsnr;
		
		_grpId = group;
		_tattId = pos;
		
		// The listener passed to the constructor must be non-null, since it is called without a
		// check.
		_saveButt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				_listener.onChosen(_grpId, _tattId);
				dismiss();
			}
		});
		
		setImageSrc(group, pos);
	}
	
	void setImageSrc(int groupPosition, int posChild){
		switch(groupPosition){
		case 0: _tattooImg.setImageResource(TattooDatabase.grafityResid[posChild]); break;
		case 1: _tattooImg.setImageResource(TattooDatabase.japanese[posChild]); break;
		case 2: _tattooImg.setImageResource(TattooDatabase.thaiResId[posChild]); break;
		case 3: _tattooImg.setImageResource(TattooDatabase.tribalResId[posChild]); break;
		case 4: _tattooImg.setImageResource(TattooDatabase.urbanResId[posChild]); break;
		case 5: _tattooImg.setImageResource(TattooDatabase.vineResid[posChild]); break;
		// Group 6 leaves the image view without any image.
		case 6:
			break;
		default:
		{
			// external packages follow the 7 built-in groups
			_picBM = TattooCamProActivity.tattooDatabase.getDrawable(groupPosition - 7, posChild);
			// A failed external lookup gives null, which leaves the view empty instead of failing.
			_tattooImg.setImageDrawable(_picBM);
		}
		break;
		}
	}
	
	public void onClick(View arg0) {
		_tattooImg = null;
	}

	@Override
	protected void onStop() {
		// Dropping the drawable and context after the dialog stops lets them be collected while
		// the dialog object is still referenced.
		super.onStop();
		_picBM = null;
		_baseContext = null;
	}
}
