package ralrarex.android.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import ralrarex.android.io.Assets;
import ralrarex.android.util.StringUtil;

/**
 * Stand-in for the maker's tileset (ralrarex.android.ui.Tileset): images, the sprites cut from
 * them, animations and ids. Its file is a zip of PNG images "0.png", "1.png", ... and a text
 * "tileset.txt" whose lines are
 * <pre>
 *   size SPRITES ANIMATIONS IDS
 *   S sprite frame dx dy w h image sx sy       (one part of a sprite frame)
 *   A animation frame duration image sx sy w h dx dy
 *   I index value
 * </pre>
 * fields separated by spaces. Sprites and animations the file names without parts are empty.
 */
public class Tileset {

  public Sprite[] images = new Sprite[0];
  public TileSprite[] sprites = new TileSprite[0];
  public TileAnimation[] animations = new TileAnimation[0];
  public int[] ids = new int[0];

  public Tileset() {
  }

  /** Loads the tileset from the resource of that name. */
  public void load(String name) throws IOException {
    load(Assets.load(name));
  }

  public void load(byte[] data) throws IOException {
    HashMap<String, byte[]> files = new HashMap<String, byte[]>();
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
    ZipEntry entry;
    while ((entry = zip.getNextEntry()) != null) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int count;
      while ((count = zip.read(buffer)) != -1) {
        bytes.write(buffer, 0, count);
      }
      files.put(entry.getName(), bytes.toByteArray());
    }
    zip.close();
    byte[] index = files.get("tileset.txt");
    if (index == null) {
      throw new IOException("no tileset.txt");
    }
    int imageCount = 0;
    while (files.containsKey(imageCount + ".png")) {
      imageCount++;
    }
    images = new Sprite[imageCount];
    for (int i = 0; i < imageCount; i++) {
      images[i] = Sprite.create(files.get(i + ".png"));
    }
    String[] lines = StringUtil.split(new String(index, "UTF-8"), "\n", true);
    short[][][] spriteFrames = new short[0][][];
    int[][][][] animFrames = new int[0][][][];
    for (int l = 0; l < lines.length; l++) {
      if (lines[l].length() == 0) {
        continue;
      }
      String[] f = lines[l].split(" +");
      if (f[0].equals("size")) {
        spriteFrames = new short[Integer.parseInt(f[1])][0][];
        animFrames = new int[Integer.parseInt(f[2])][0][][];
        ids = new int[Integer.parseInt(f[3])];
      } else if (f[0].equals("S")) {
        int s = Integer.parseInt(f[1]);
        int frame = Integer.parseInt(f[2]);
        spriteFrames[s] = grow(spriteFrames[s], frame);
        short[] parts = spriteFrames[s][frame] == null ? new short[0] : spriteFrames[s][frame];
        short[] more = new short[parts.length + 7];
        System.arraycopy(parts, 0, more, 0, parts.length);
        for (int i = 0; i < 7; i++) {
          more[parts.length + i] = Short.parseShort(f[3 + i]);
        }
        spriteFrames[s][frame] = more;
      } else if (f[0].equals("A")) {
        int a = Integer.parseInt(f[1]);
        int frame = Integer.parseInt(f[2]);
        if (animFrames[a].length <= frame) {
          int[][][] longer = new int[frame + 1][][];
          System.arraycopy(animFrames[a], 0, longer, 0, animFrames[a].length);
          animFrames[a] = longer;
        }
        int[][] parts = animFrames[a][frame] == null ? new int[0][] : animFrames[a][frame];
        int[][] more = new int[parts.length + 1][];
        System.arraycopy(parts, 0, more, 0, parts.length);
        more[parts.length] = new int[8];
        for (int i = 0; i < 8; i++) {
          more[parts.length][i] = Integer.parseInt(f[3 + i]);
        }
        animFrames[a][frame] = more;
      } else if (f[0].equals("I")) {
        ids[Integer.parseInt(f[1])] = Integer.parseInt(f[2]);
      }
    }
    sprites = new TileSprite[spriteFrames.length];
    for (int s = 0; s < sprites.length; s++) {
      for (int frame = 0; frame < spriteFrames[s].length; frame++) {
        if (spriteFrames[s][frame] == null) {
          spriteFrames[s][frame] = new short[0];
        }
      }
      sprites[s] = new TileSprite(spriteFrames[s]);
    }
    animations = new TileAnimation[animFrames.length];
    for (int a = 0; a < animations.length; a++) {
      for (int frame = 0; frame < animFrames[a].length; frame++) {
        if (animFrames[a][frame] == null) {
          animFrames[a][frame] = new int[0][];
        }
      }
      animations[a] = new TileAnimation(animFrames[a]);
    }
  }

  private static short[][] grow(short[][] frames, int frame) {
    if (frames.length > frame) {
      return frames;
    }
    short[][] longer = new short[frame + 1][];
    System.arraycopy(frames, 0, longer, 0, frames.length);
    return longer;
  }

  /** Draws frame 0 of sprite s. */
  public void draw(Graphics g, float x, float y, int s) {
    sprites[s].draw(g, x, y, images, 0);
  }

  public void drawFrame(Graphics g, float x, float y, int s, int frame) {
    sprites[s].draw(g, x, y, images, frame);
  }

  public void release() {
    for (int i = 0; i < images.length; i++) {
      if (images[i] != null) {
        images[i].release();
      }
    }
  }
}
