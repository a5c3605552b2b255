/*
 * Stand-in for okhttputils' CacheMode (not served by any registry): DEFAULT asks the network only;
 * FIRST_CACHE_THEN_REQUEST answers from the cache first (isFromCache true) and then from the
 * network.
 */
package com.lzy.okhttputils.cache;

public enum CacheMode {
    DEFAULT,
    FIRST_CACHE_THEN_REQUEST
}
