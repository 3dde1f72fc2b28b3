/*
 * Plays short sound effects through one shared SoundPool. getInstance creates the shared object
 * lazily. init must be called on it before any playSound, because it sets the context, creates the
 * pool and loads three raw resources under keys 1, 2 and 3. playSound maps a key to its loaded
 * sound ID and plays it.
 */
package com.talmevio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.talmevio.guesssound.R;

import java.util.HashMap;

public class SoundManager{
    static SoundManager sSoundManager;
    private Context m_context;
    private SoundPool soundPool; 
    /**
     * Maps the keys callers pass (1 enter, 2 cancel, 3 coin) to the IDs returned by
     * SoundPool.load.
     */
    private HashMap<Integer, Integer> soundPoolMap; 

    public void init(Context context) {
    	// Only the application context is kept, so the long-lived singleton does not hold on to an
    	// Activity.
    	m_context = context.getApplicationContext();
    	// At most four streams play at once, on the music stream.
    	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
    	soundPoolMap = new HashMap<Integer, Integer>();  
    	soundPoolMap.put(1, soundPool.load(m_context, R.raw.enter, 1));  
    	soundPoolMap.put(2, soundPool.load(m_context, R.raw.cancel, 1));  
    	soundPoolMap.put(3, soundPool.load(m_context, R.raw.coin, 1));  
    }

    public static SoundManager getInstance() {
    	if (sSoundManager == null) {
    		sSoundManager = new SoundManager();
    	}  	
    	return sSoundManager;
    }
    
    private void playSound(int sound, int loop) {  
        AudioManager mgr = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);  
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);  
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        float volume = streamVolumeCurrent / streamVolumeMax;  
        int playEffectId=soundPoolMap.get(sound).intValue();
        Log.e("TAG", "playSound playEffectId="+playEffectId);
        // Plays at full left and right volume, priority 1 and normal rate; loop is passed through,
        // so 0 plays once and -1 repeats until stopped.
        soundPool.play(playEffectId, 1, 1, 1, loop, 1f);  
    }
    
    public static void playSound(Context context , int sound, int loop) {  
    	getInstance().playSound(sound, loop);  
    }
    
}
