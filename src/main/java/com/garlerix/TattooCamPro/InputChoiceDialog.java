/*
 * Shows a titled dialog with a camera button and a gallery button. A click on either reports 0 for
 * camera or 1 for gallery to the listener given at construction, and the dialog then closes.
 */
package com.garlerix.TattooCamPro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class InputChoiceDialog extends Dialog implements View.OnClickListener {

	Button _camChoice = null;
	Button _galChoice = null;
	Context _baseContext = null;
	/**
	 * Must not be null, because onClick calls it without a check.
	 */
	InputChoiceListener _listener = null;
	///////////////////////////////////////////////////////////////////////////
	// Listener Interface for selected item
	public interface InputChoiceListener {
		public void onSelect(int choice);
	}
	//////////////////////////////////////////////////////////////////////////
	// Constructor
	public InputChoiceDialog(Context context, InputChoiceListener listener) {
		super(context);
		setContentView(R.layout.input_choice);
		setTitle("Use picture from..");
		_listener = listener;
		_camChoice = (Button) findViewById(R.id.choiceCam);
		_galChoice = (Button) findViewById(R.id.choiceGal);
		_camChoice.setOnClickListener(this);
		_galChoice.setOnClickListener(this);
	}
	//////////////////////////////////////////////////////////////////////////
	// onClick handler	
	public void onClick(View v) {
		if(v.getId() == R.id.choiceCam) {
			_listener.onSelect(0);
		} else if(v.getId() == R.id.choiceGal) {
			_listener.onSelect(1);
		}
		// Dismisses after any click, even one from a view that is neither button.
		this.dismiss();
	}
	////////////////////////////////////////////////////////////////////////
	// Cleanup on stop
	@Override
	protected void onStop() {
		// Drops the button references once the dialog has stopped.
		super.onStop();
		_camChoice = null;
		_galChoice = null;
		_baseContext = null;
		System.gc();
	}


}
