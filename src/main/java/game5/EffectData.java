package game5;

public final class EffectData {
   public FrameRegion[] regions;
   public Animation2[] anims;
   public short[] sequence;
   public long requestTime = 0L;
   /**
    * Stamped at construction; purgeData evicts entries older than ten minutes.
    */
   public long lastUsed = System.currentTimeMillis();
}
