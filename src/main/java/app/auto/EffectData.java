/*
 * Parsed animation for one auto effect, plus the timestamps that drive request retries and
 * pruning.
 */
package app.auto;

public final class EffectData {
	public AnimFrame[] frames;
	public short[] sequence;
	public Region[] regions;
	public long lastRequest;
	public long createdAt;

	public EffectData() {
		this.lastRequest = 0L;
		this.createdAt = System.currentTimeMillis();
	}
}
