/*
 * Singleton holding four ascending zoom levels, created lazily through a nested holder class;
 * getMaxLevel returns the last array entry, 80 as initialized.
 */
package app.common;

public class ZoomLevels {

  public static int[] levels = new int[]{ 15,32,64,80};

  private ZoomLevels() {
  }

  public int getMaxLevel() {
    return levels[levels.length-1];
  }


  private static class Holder {
    private static ZoomLevels INSTANCE = new ZoomLevels();
  }

  public static ZoomLevels getInstance() {
    return Holder.INSTANCE;
  }
}
