/*
 * A fixed row of the cache table: its lookup key, its integer type and the stored text.
 */
package au.com.welvavan.evie.Models.cache;

public class CacheEntry {

    public final String key;
    public final int type;
    public final String value;

    public CacheEntry(String key, int type, String value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }
}
