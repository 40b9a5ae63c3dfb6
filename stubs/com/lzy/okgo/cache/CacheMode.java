/*
 * Stand-in for OkGo 2's cache modes (com.lzy.okgo.cache): the app only asks for no cache.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
