package com.weltevex.mhtx;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * The game's base activity: U8UnityContext runs Unity's calls on it.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Lets the window lay out into the display cutout (short edges) on API 28+.
     */
    public void setLayoutParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
