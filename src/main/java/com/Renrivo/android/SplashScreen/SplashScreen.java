/*
 * Shows a full-screen splash image with an animation, then finishes and reports how it ended
 * through the activity result. onCreate builds the window and starts the animation. Whichever
 * comes first of the animation ending, a pause or the back key calls finishUpActivity, with
 * RESULT_OK, Constants.RESULT_SPLASH_NOT_FINISHED or RESULT_CANCELED respectively. The two flags
 * connect onPause and the animation listener, so a pause before the end suppresses the later OK
 * result.
 */
package com.Renrivo.android.SplashScreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.Renrivo.android.Helpers.OverridePendingTransitionWorkAround;
import com.Renrivo.android.Radiofx.Constants;
import com.Renrivo.android.Radiofx.R;

public class SplashScreen extends Activity {
	private static final String TAG = "--- R.fx SplashScreen ---";
	private Activity m_thisActivity = null;
	private boolean m_fAnimationDone = false;
	private boolean m_fActivityWasPausedBeforeAnimationEnd = false;
	
//-------------- Overwritten methods ------------------------------------------------//
	
	/**
	 * Overwritten. Called when the activity starts. Sets the full screen splash layout and runs the splash animation.
	 * 
	 * @param _savedInstanceState
	 */
	@Override public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		
		//Set splashscreen Layout and full screen
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title feature and full-screen flag must be set before the content view is added, or
		// requesting the window feature fails.
		setContentView(R.layout.splash_screen_layout);

        m_thisActivity = this;
		showSplashScreen();
	}
	@Override public void onPause() {
		super.onPause();
		// Once onAnimationEnd has set m_fAnimationDone, a pause does nothing here.
		if (!m_fAnimationDone) {
			m_fActivityWasPausedBeforeAnimationEnd = true;
			finishUpActivity(Constants.RESULT_SPLASH_NOT_FINISHED);
		}
	}
	@Override public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		// Back ends the splash as cancelled. Volume keys return false so the system still handles
		// them, and every other key is consumed and ignored.
		if (_keyCode == KeyEvent.KEYCODE_BACK)
			finishUpActivity(RESULT_CANCELED);
		else if (_keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || _keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return false;
		else
			return true;
		return true;
	}	
//-------------- Private methods ------------------------------------------------//

	/**
	 * A private method to show the R.fx splash image. After setting the predefined animation, the method starts it.
	 */
	private void showSplashScreen() {
		// Show splash image and start animation
		final ImageView imageView = (ImageView) findViewById(R.id.ivSplashImage);
		imageView.setImageResource(R.string.splashImage);
		imageView.setVisibility(View.VISIBLE);
		imageView.requestFocus();
		
		// Set animation listener
		Animation.AnimationListener animListener = new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override public void onAnimationEnd(Animation animation) {
				imageView.setVisibility(View.INVISIBLE);
				// The image is hidden either way, but RESULT_OK is only set if onPause has not
				// already finished the activity.
				if (!m_fActivityWasPausedBeforeAnimationEnd) {
					m_fAnimationDone = true;
					finishUpActivity(RESULT_OK);
				}
			}
		};
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_screen_anim);
		anim.setAnimationListener(animListener);
		
		//Finally run animation
		imageView.startAnimation(anim);
	}
	@Override public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}
	private void finishUpActivity(int _resultCode) {
		setResult(_resultCode);
		// On SDK 5 and above, the activity is handed to OverridePendingTransitionWorkAround and
		// finish is not called here. On older versions the activity just finishes.
		if (Build.VERSION.SDK_INT > 4)
			new OverridePendingTransitionWorkAround(m_thisActivity);
		else
			finish();
	}
}
