package org.cocos2dx.magician.uc;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Magician extends Cocos2dxActivity {
    static {
	System.loadLibrary("game");
    }
}
