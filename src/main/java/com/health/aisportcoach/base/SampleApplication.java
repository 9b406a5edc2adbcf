/*
 * Starts the app through TinkerApplication with every Tinker flag enabled, and hands real
 * application startup to MApplication by class name.
 */
package com.health.aisportcoach.base;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class SampleApplication extends TinkerApplication{
    public SampleApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, MApplication.class.getName());
    }
}
