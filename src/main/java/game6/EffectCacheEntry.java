/*
 * Parsed frame data for one effect id; loadedAt is stamped at creation so purgeData can expire it.
 */
package game6;

public final class EffectCacheEntry   {

    public short[] sequence;
    public FrameAnimation[] frames;
    public FrameRegion[] parts;
    public long requestTime;
    public long loadedAt;

    {
        this.requestTime = 0;
        this.loadedAt = System.currentTimeMillis();
    }

}
