/*
 * Shows a title-less dialog whose like image and its caption both open the same web page, by
 * starting an ACTION_VIEW intent from the dialog's context. When the dialog stops, onStop drops
 * its view references.
 */
package com.garlerix.TattooCamPro;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class About extends Dialog implements android.view.View.OnClickListener{	
	
	ImageView _cart = null;
	TextView _aboutLog = null;
	ImageView _fb = null; 
	TextView _fbTxt = null; 	
	
	public About(Context context) {
		super(context);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		_aboutLog = (TextView) findViewById(R.id.aboutLog);
		_fb = (ImageView)findViewById(R.id.fb_like);
		_fbTxt = (TextView)findViewById(R.id.abt_facebooktxt);
		_fb.setOnClickListener(this);		
		_fbTxt.setOnClickListener(this);
	}	
@Override
public void onClick(View v) {
	// Both views are given this listener in the constructor, so a tap on either id opens the same
	// page; other views do nothing.
	if (v.getId() == R.id.fb_like || v.getId() == R.id.abt_facebooktxt) 
	 {   
        Uri uri = Uri.parse("http://www.facebook.com/pages/SamplePage/000000000000000?skip_nax_wizard=true");
	    Intent it  = new Intent(Intent.ACTION_VIEW,uri);
	    getContext().startActivity(it);
     }
	
}

@Override
protected void onStop() {
	super.onStop();
	_aboutLog = null;
	_fb = null;
	_cart= null;
	_fbTxt =null;
 	System.gc();
	}
}
