// A stand-in for the Cocos engine's Cocos2dxActivity (not the real one; the engine is not here).
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * This is only a plain Activity, whereas the engine's activity also sets up its GL surface view
 * and renderer in onCreate.
 */
public class Cocos2dxActivity extends Activity {
    // No GL thread here: each runnable runs at once on the calling thread, so in call order.
    public void runOnGLThread(Runnable r) {
        r.run();
    }
}
