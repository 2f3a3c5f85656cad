package com.braroza.utils.net;

/**
 * 请求结果的缓存方式
 */
public enum CacheType {
    /** 不使用缓存 */
    NONE,
    /** 只读缓存 */
    ONLY_CACHE,
    /** 先用缓存，本进程只请求一次 */
    ONCE_REQUEST,
    /** 先用缓存，每次都请求 */
    EVERY_REQUEST
}
