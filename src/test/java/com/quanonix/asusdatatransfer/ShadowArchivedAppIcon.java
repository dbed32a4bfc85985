package com.quanonix.asusdatatransfer;

import android.app.ApplicationPackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Test-side stand-in: the icon the system keeps for an archived app, which Robolectric's package
 * manager does not serve (ApplicationInfo.loadIcon asks for it).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowArchivedAppIcon extends ShadowApplicationPackageManager {
    @Implementation
    protected Drawable getArchivedAppIcon(String packageName) {
        return new ColorDrawable(Color.GRAY);
    }
}
