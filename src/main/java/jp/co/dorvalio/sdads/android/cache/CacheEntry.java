package jp.co.dorvalio.sdads.android.cache;

/**
 * CacheEntry
 * 広告HTMLと表示順
 */
public class CacheEntry {
	/**
	 * Both fields start non-null so a no-argument entry can be written to the cache file.
	 */
	public String content = "";
	public int    order   = 0;

	public CacheEntry () {}

	/**
	 * @param content 広告HTML
	 * @param order   表示順
	 */
	public CacheEntry (String content, int order) {
		this.content = content;
		this.order   = order;
	}
}
