/*
 * Plays a bundled raw video over the game inside the RelativeLayout passed in, and tells native
 * code through Jni.videoEvent(1) when it ends or is removed. The isPlaying field ties the methods
 * together: playVideo sets it, while completion and removeVideo clear it before removing the view.
 * The pause and resume hooks save and restore the position only while it is set. A back key press
 * during playback is consumed and, at most once per 500 ms, forwarded as a JSON request through
 * Cocos2dxHelper.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.cocos2dx.jni.Jni;
import org.cocos2dx.magician.uc.R;

public class Cocos2dxVideo extends VideoView {
    private final VideoView mVideo;
    private final Context mContext;
    private final RelativeLayout mRelativeLayout;
    /**
     * Tracks playback here, and isPlaying() returns this field instead of asking the media player.
     */
    private boolean isPlaying = false;
    private int mPosition = 0;
    /**
     * Time in milliseconds of the last forwarded back press.
     */
    private long curTime = 0;
    public Cocos2dxVideo(Context c,RelativeLayout r){
        super(c); 
        MediaController mc = new MediaController(c);
        mc.setVisibility(View.INVISIBLE);
        this.setZOrderOnTop(true);  
        this.setMediaController(mc); 
        this.setVisibility(View.INVISIBLE);
        this.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
            
            @Override  
            public void onCompletion(MediaPlayer mp) { 
                // mRelativeLayout is assigned at the end of the constructor, but this callback
                // runs only after playback finishes, by which time it is set.
                if(mRelativeLayout != null){
                    
                    isPlaying =false;
                    Jni.videoEvent(1);
                    mRelativeLayout.removeView(mVideo);
                }            
            }
        });
        this.setOnKeyListener(new OnKeyListener() {  
            
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    long c = System.currentTimeMillis(); 
                    // Debounce repeated back presses within 500 ms
                    if(c>curTime + 500){
                        curTime = c;
                        Cocos2dxHelper.asyncRequest("{\"type\":50,\"value\":0}"); 
                    } 
                    // Back is consumed even inside the 500 ms window, so it never reaches other
                    // handlers while this view has key focus.
                    result = true;
                }  
                 return result;
            }
        });
        mVideo = this;
        mContext = c;
        mRelativeLayout = r;            
    }
    
    public void playVideo(int id){
        // Only index 0 exists, so any other id throws ArrayIndexOutOfBoundsException.
        int[] res = new  int [] {R.raw.start};  
        if(mRelativeLayout != null && mVideo != null){
            String uri =  "android.resource://" + mContext.getPackageName() + "/" + res[id];  
            mVideo.setVisibility(View.VISIBLE);
            mVideo.setVideoURI(Uri.parse(uri));  
            mVideo.start();
            isPlaying =true; 
        }        
    } 
    
    public void removeVideo(int id){  
        // The isPlaying check turns a repeat call into a no-op, so videoEvent(1) is sent at most
        // once per playback.
        if(mRelativeLayout != null && isPlaying){
            isPlaying =false;
            Jni.videoEvent(1);
            mRelativeLayout.removeView(mVideo);
        }
    }
    
    @Override
    public boolean isPlaying(){
        return isPlaying;
    }
    public void  onResume(){
        if(isPlaying){
            // Sets the URI for resource 0 again and then seeks to the position that onPause saved.
            playVideo(0);
            mVideo.start();  
            mVideo.seekTo(mPosition);
        }
    }
    
    public void  onPause(){
        if(isPlaying){
            // The position must be read before stopPlayback releases the player.
            mPosition = mVideo.getCurrentPosition();
            mVideo.stopPlayback();
        }
    }
}
