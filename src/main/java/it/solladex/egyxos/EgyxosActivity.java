/*
 * Runs the game's Unity activity full screen: it keeps the screen on, starts Adform tracking and
 * loads a Tag Manager container when created, and reapplies the immersive flags after resume,
 * focus gain and volume key presses. onCreate sets decorView, which the shared reset runnable
 * reads, so resets are only posted from callbacks that run after onCreate.
 */
package it.solladex.egyxos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.prime31.UnityPlayerNativeActivity;

import java.util.concurrent.TimeUnit;

import unnamed.banner_2;

/**
 * The immersive flag constants are inlined at compile time, so reading them on older devices is
 * harmless; only setSystemUiVisibility is gated by the SDK check.
 */
@SuppressLint("InlinedApi")
public class EgyxosActivity extends UnityPlayerNativeActivity {

    // KitKat immersive mode flags
    private final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;


    /**
     * Assigned in onCreate and read by resetImmersiveRunnable, so it is null until onCreate has
     * run.
     */
    private View decorView;
    private final String GOOGLE_CONTAINER_ID = "GTM-XXXXXXX";
    private final int IMMERSIVE_DELAY_MSECS = 500;
    /**
     * A no-argument Handler binds to the creating thread's Looper, so posted resets run on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared runnable; several queued posts just reapply the same flags.
     */
    private Runnable resetImmersiveRunnable = new Runnable() {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
            }
        }
    };
    
    private void scheduleImmersiveReset() {
        handler.post(resetImmersiveRunnable);
    }

    private void scheduleImmersiveReset(long delayMillis) {
        handler.postDelayed(resetImmersiveRunnable, delayMillis);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, with this activity passed in.
        banner_2.showBanner(this);
        
        super.onCreate(savedInstanceState);

        // keep Android from turning off the screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		        
        decorView = getWindow().getDecorView();
               
        //adform
		
		AdformTrackingSdk.startTracking(this, 316124);       
	       
		TagManager tm = TagManager.getInstance(this);

	    // Uses a saved or fetched container when one exists, otherwise the bundled
	    // R.raw.gtm_default_container.
	    PendingResult<ContainerHolder> pending =
	            tm.loadContainerPreferNonDefault(GOOGLE_CONTAINER_ID,
	                    R.raw.gtm_default_container);

	    ResultCallback<ContainerHolder> callback =
	                    new ResultCallback<ContainerHolder>() {
	                        @Override
	                        public void onResult(ContainerHolder cHolder) {
	                                    							
							// Looks TagManager up again from the outer activity rather than
							// reusing the local tm.
							TagManager tm = TagManager.getInstance(EgyxosActivity.this);
							tm.getDataLayer().pushEvent("openScreen",
							    DataLayer.mapOf("screenName", "splash"));	
	                        }
	                    };
	    // The callback fires when the container loads or after 2 seconds; the result status is not
	    // checked, so the openScreen event is pushed either way.
	    pending.setResultCallback(callback, 2, TimeUnit.SECONDS);		
        
    }
    
	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Volume keys bring up system UI, so immersive mode is restored 500 ms later; the key
	    // still falls through to super, so volume changes normally.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
				 scheduleImmersiveReset(IMMERSIVE_DELAY_MSECS);

	    }

	    return super.onKeyDown(keyCode, event);
	}    


    @Override
    public void onPause() {
    			
        super.onPause();
                         
        AdformTrackingSdk.onPause();

    }    

    @Override
    public void onResume() {
    	
        super.onResume();
               
		// Posted with no delay on every resume.
		scheduleImmersiveReset();        

                 
        // begin collecting and sending data
        AdformTrackingSdk.onResume(this);
        
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only focus gains schedule a reset, such as when a dialog closes; focus loss does
        // nothing.
        if (hasFocus) {
           scheduleImmersiveReset(IMMERSIVE_DELAY_MSECS);
        }
    }
}
