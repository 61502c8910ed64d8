/*
 * Loads the native game library when the class loads, then starts the UC platform after the base
 * onCreate.
 */
package org.cocos2dx.magician.uc;

import android.os.Bundle;

import com.brivovia.ucgamesdk.UCSdk;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Magician extends Cocos2dxActivity {
    static {
	System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	UCSdk.init(this);
    }
}
