package com.talvania.gasstation;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Android looks up resource names such as "@drawable/service_1" (ImageAdapter,
 * LoyaltyCardArrayAdapter), Robolectric's port of that lookup doesn't take the leading '@'.
 * Registered for every run in robolectric.properties.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class AtResourceNamesShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static int nativeGetResourceIdentifier(long ptr, String name, String defType, String defPackage) {
        return ShadowArscAssetManager10.nativeGetResourceIdentifier(ptr, name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
    }
}
