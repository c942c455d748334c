/*
 * Key-value pair built on hutool's Pair; the constructor passes both values straight to it.
 */
package com.garralin.jckj.base.support;

/**
 * 键值对，按值比较（可作为Map的键）
 */
public class Pair<K, V> extends cn.hutool.core.lang.Pair<K, V> {

    public Pair(K key, V value) {
        super(key, value);
    }
}
