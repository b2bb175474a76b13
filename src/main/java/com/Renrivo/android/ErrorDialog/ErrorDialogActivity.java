/*
 * Shows an error message as a dialog-styled activity. onCreate takes the left icon and the message
 * text from the launching Intent, then arms a one-second timer through the Handler. Until the
 * timer's runnable sets m_fHandleTouchEvent, touches are swallowed. After that, any touch ends the
 * activity with RESULT_CANCELED through finishUpActivity, and so does every onPause;
 * finishUpActivity also drops a pending timer.
 */
package com.Renrivo.android.ErrorDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.Renrivo.android.Helpers.OverridePendingTransitionWorkAround;
import com.Renrivo.android.Radiofx.Constants;
import com.Renrivo.android.Radiofx.R;

public class ErrorDialogActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "--- ChannelInfosDownloadService ---";
	private Activity m_thisActivity = null;
	
	private Handler mHandler = new Handler();
	protected boolean m_fHandleTouchEvent = false;	//the first second no touch event should be handled
	
	/**
	 * Runs one second after onCreate, clears any other pending post of itself, then unlocks touch
	 * handling.
	 */
	private Runnable mUpdateTimerTask = new Runnable() {
		public void run() {
			mHandler.removeCallbacks(mUpdateTimerTask);
			m_fHandleTouchEvent = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		
		// Must be requested before setContentView, and the icon resource is set on the window
		// after it.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		m_thisActivity = this;
		
		setContentView(R.layout.error_dialog_activity);
		
		Intent theIntent = getIntent();
		
		// Falls back to the system alert icon when the caller passes no LEFT_ICON_ID extra.
		int nLeftIconId = theIntent.getIntExtra(Constants.LEFT_ICON_ID, android.R.drawable.ic_dialog_alert);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, nLeftIconId); 
		
		String message = theIntent.getStringExtra(Constants.INTENT_ERROR_MESSAGE);
		if ( message != null ) {
			TextView tv = (TextView) findViewById(R.id.tvErrorDialogText);
			tv.setText(message);
		}
		
		mHandler.removeCallbacks(mUpdateTimerTask);
		mHandler.postDelayed(mUpdateTimerTask, 1000);
	}

	private void finishUpActivity(int _resultCode) {
		setResult(_resultCode);
		mHandler.removeCallbacks(mUpdateTimerTask);
		// Above API level 4 the activity finishes through OverridePendingTransitionWorkAround,
		// which finishes it and turns off the transition animation; older versions just finish.
		if (Build.VERSION.SDK_INT>4) {
			new OverridePendingTransitionWorkAround(m_thisActivity);
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		super.onTouchEvent(_event);

		if (m_fHandleTouchEvent==true) {
			finishUpActivity(RESULT_CANCELED);
		}
		// Returns true so every touch counts as consumed, including those ignored during the first
		// second.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any pause, such as another activity coming forward, closes the dialog rather than
		// leaving it behind.
		finishUpActivity(RESULT_CANCELED);
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mUpdateTimerTask);
		super.onDestroy();
	}
	
}
