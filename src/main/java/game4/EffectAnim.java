package game4;

public final class EffectAnim {
   public FrameRegion[] frames;
   public FrameAnimation[] sequences;
   public short[] sequenceIndices;
   public long lastRequestTime = 0L;
   /**
    * Stamped at construction; purgeAnims evicts entries older than ten minutes.
    */
   public long loadTime = System.currentTimeMillis();
}
