package ralrarex.android.ui;

/**
 * Stand-in for the maker's sound player (ralrarex.android.ui.SoundPlayer). No sound is played
 * here; the volume and mute settings of each channel are kept and applied as a player would.
 */
public class SoundPlayer {

  private static SoundPlayer instance;
  private final int[] volume = {255, 255};
  private final boolean[] muted = new boolean[2];
  private final int[] applied = {255, 255};
  private int lastPlayed = -1;

  public static SoundPlayer getInstance() {
    if (instance == null) {
      instance = new SoundPlayer();
    }
    return instance;
  }

  /** Channel 0 is the music, 1 the sound effects; volume 0 to 255. */
  public void setVolume(int channel, int volume) {
    this.volume[channel] = volume;
  }

  public void setMuted(int channel, boolean muted) {
    this.muted[channel] = muted;
  }

  public void apply() {
    for (int i = 0; i < applied.length; i++) {
      applied[i] = muted[i] ? 0 : volume[i];
    }
  }

  /** The volume a channel plays at since the last apply(). */
  public int getVolume(int channel) {
    return applied[channel];
  }

  public void play(int id) {
    lastPlayed = id;
  }

  public int getLastPlayed() {
    return lastPlayed;
  }
}
