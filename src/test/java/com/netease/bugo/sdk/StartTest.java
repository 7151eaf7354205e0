package com.netease.bugo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.bugo.sdk.bundle.AssetsManager;
import com.netease.bugo.sdk.core.BugoSDK;

import org.junit.Test;

import java.io.File;

public class StartTest extends SdkTest {

    @Test
    public void initOverBinderStartsSdkAndRunsLuaCore() throws Exception {
        start("record('main', type(Common), type(UI), type(Cocos))\n");
        String root = AssetsManager.getInstance().getRoot();
        assertTrue(new File(root, "fnt/fzltyjt_zc.ttf").exists());
        assertEquals("[1 main userdata userdata userdata, -100 " + root + "]", events.toString());
        assertEquals("1.0.0", BugoSDK.getInstance().sdkVersion);
        assertEquals(app, BugoSDK.getInstance().getContext().getApplicationContext());
    }
}
