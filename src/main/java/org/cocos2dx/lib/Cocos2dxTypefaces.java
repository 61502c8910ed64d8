package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/** Typefaces from the assets, each made once and kept under its name. */
public class Cocos2dxTypefaces {
    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(final Context pContext, final String pAssetName) {
	if (!sTypefaceCache.containsKey(pAssetName)) {
	    sTypefaceCache.put(pAssetName, Typeface.createFromAsset(pContext.getAssets(), pAssetName));
	}
	return sTypefaceCache.get(pAssetName);
    }
}
