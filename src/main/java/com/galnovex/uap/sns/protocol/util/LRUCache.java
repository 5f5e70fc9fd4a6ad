package com.galnovex.uap.sns.protocol.util;

public class LRUCache<K, V> {
}
