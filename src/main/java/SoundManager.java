/*
 * Holds three tone sounds built from byte arrays and plays them one at a time through a single
 * instance created on first use. loadSounds fills the array that play, stop and releaseAll read;
 * play stops the previous sound only when a different index is requested, and releaseAll stops and
 * frees every sound. A sound whose data fails to build stays null and is skipped, and playback
 * errors are caught.
 */
import com.nokia.mid.sound.Sound;

public final class SoundManager {

  private static SoundManager instance;

  private Sound 	sounds[];
  /**
   * Index of the last requested sound, -1 until the first play.
   */
  private int 	currentIndex;
  
  public byte[] firstSoundData, secondSoundData, thirdSoundData;
  
  private SoundManager() {
	  firstSoundData = new byte[]{2,74,58,64,4,0,-33,32,77,37,72,65,4,-40,85,-123,-104,85,-124,-40,-125,-116,73,56,16,-127,52,-107,33,4,19,97,-90,24,97,102,21,97,54,19,-127,8,19,73,82,16,65,54,21,97,54,17,98,14,49,36,88,-125,-119,52,82,12,73,54,21,97,102,21,97,102,24,65,-92,-104,73,100,21,73,100,-107,65,52,-111,33,6,32,-29,18,69,-124,-40,85,-123,-104,97,-124,-40,85,-124,24,69,-120,56,-60,-111,98,14,49,36,88,-125,76,48,-62,12,54,-60,-111,97,54,17,98,13,-79,36,88,89,-124,24,-126,-52,48,-61,76,48,-60,-111,98,13,48,-77,12,48,-45,12,48,-29,18,77,-120,52,-61,-116,48,-64,0};
	  secondSoundData = new byte[]{2,74,58,64,4,0,73,32,-126,-87,56,66,12,52,-108,-109,33,6,21,33,6,28,97,-90,24,97,114,24,65,-92,21,74,14,16,-125,18,77,40,52,66,12,73,18,16,97,22,21,97,-122,19,65,116,24,65,-92,0,0};
	  thirdSoundData = new byte[]{2,74,58,64,4,0,33,34,-125,76,33,3,76,49,3,80,57,3,12,48,-61,8,52,-62,12,48,-62,12,52,-64,0};
	  currentIndex = -1;
  }
  
  public static SoundManager getInstance() {
    if(instance == null) {
      instance = new SoundManager();
    }
    return instance;
  }
  
  public final void loadSounds() {
    sounds = new Sound[3];
    
    sounds[0] = createSound(firstSoundData);
    sounds[1] = createSound(secondSoundData);
    sounds[2] = createSound(thirdSoundData);
  }
  
  public final void stopPlayback() {
    stopCurrent();
  }
  
  /**
   * Each stop and release has its own catch so one failing sound does not keep the rest from being
   * released; nulled slots are skipped by play until loadSounds runs again.
   */
  public final synchronized void releaseAll() {
    if(sounds != null) {
      for(int i = 0; i < sounds.length; i++) {
        if(sounds[i] != null) {
          try {sounds[i].stop();} catch(Exception e) {}
          try {sounds[i].release();} catch(Exception e) {}
          sounds[i] = null;
        }
      }
    } 
  }

  /**
   * A negative type only stops the current sound; an index of 3 or more sets currentIndex and then
   * throws, and the exception is printed and ignored. The sound plays once per call.
   */
  public final synchronized void play(int type) {
    try{
      if(currentIndex != type) {
        stopCurrent();
        currentIndex = type;
      } 
      if(currentIndex >= 0){
      if(sounds[currentIndex]!=null) sounds[currentIndex].play(1);
      }
    }
    catch(Exception ex){ex.printStackTrace();}
  }
  
  /**
   * currentIndex is kept, so a later play of the same type does not stop first.
   */
  public final synchronized void stop() {
    try{
	if(currentIndex >= 0) {
	if(sounds[currentIndex]!=null) sounds[currentIndex].stop();
	}
   }
   catch(Exception ex){}
  }

  private synchronized void stopCurrent() {
    try {
	if(currentIndex >= 0) {
	if(sounds[currentIndex]!=null) sounds[currentIndex].stop();
	}
    } catch(Exception e) {}    
  }
  
  /**
   * Returns null when the data is rejected, after printing the error.
   */
  private static Sound createSound(byte[] data) {
    Sound tempSound = null;
    
    try {
      tempSound = new Sound(data,Sound.FORMAT_TONE);
    } catch(Exception e) {
      System.out.println(new StringBuffer("sound.initMenu Error: ").append(e.toString()).toString());
    }
    
    return tempSound;
  }
}
