/** Build settings. */
public final class Config {
	/** Whether music players are prefetched right after they are realized. */
	public static final boolean prefetch = true;
}
