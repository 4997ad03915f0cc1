package com.lorvobex.androidapp.sfkat.common;

/**
 *
 * This interface describes a caching mechanism
 * where the items added into the cache can be automatically
 * timin out and invalidated.
 *
 * @param <K>
 * @param <V>
 */
public interface TimeoutCache<K, V> {


    /**
     * Adds a new item into the cache with the specified
     * timeout value, after which the item is evicted
     * from the cache.
     *
     * @param expirationSeconds time to live
     * @param key key of the value to be cached
     * @param value value to be cached
     */
    public void put (K key, V value, final int expirationSeconds);

    /**
     * Removes an item from the cache
     *
     * @param key
     * @param expirationSeconds time to live
     */
    public void remove (K key, final long expirationSeconds);

    /**
     * Retrieves an item from the cache.
     * Null if entry expired.
     *
     * @param key key
     * @return value
     */
    public V get (K key);

    /**
     * Adds a new item into the cache with the default
     * timeout value, after which the item is evicted
     * from the cache.
     *
     * @param key key to be cached
     * @param value value to be cached
     */
    public void put(final K key, final  V value);

    /**
     * Returns the current size of the cache
     *
     * @return cache size
     */
    public int size();
}
