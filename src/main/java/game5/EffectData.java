/*
 * Cached data of one effect: regions of its image, its frames, and the order the frames play in.
 */
package game5;

public final class EffectData {
   public FrameRegion[] regions;
   public Animation2[] anims;
   public short[] sequence;
   public long requestTime = 0L;
   /**
    * Stamped at construction and by each update of an effect that plays it; purgeData evicts
    * entries unused for ten minutes.
    */
   public long lastUsed = System.currentTimeMillis();
}
