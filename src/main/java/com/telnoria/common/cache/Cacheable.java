package com.telnoria.common.cache;

/**
 * Defines an object that can be cached.
 *
 * Objects implementing the {@code Cacheable} interface will be identified and expired by the
 * values returned by the methods of that interface.
 */
public interface Cacheable {


    /**
     * Returns an object that can be used to identify this object.
     *
     * @return object that can be used to identify this object
     */
    public Object getIdentifier();

    /**
     * Returns {@code true} if this value should be removed from the cache, otherwise {@code
     * false}.
     *
     * @return true if this value should be removed from the cache
     */
    public boolean isExpired();


}
