/*
 * Is the actual Application class: its constructor hands Tinker the delegate class name
 * EcgApplication and the loader class, so Tinker loads any patch before EcgApplication receives
 * lifecycle calls.
 */
package com.calnenex.snapecg.user.config;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 真正继承Application的类，作为壳加载EcgApplication
 */
public class EcgTinkerApplication extends TinkerApplication {

    private static final String TAG = "EcgTinkerApplication";

    public EcgTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.calnenex.snapecg.user.config.EcgApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
