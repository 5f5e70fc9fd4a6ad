/*
 * A process-wide store for member lists and related strings, reached through a lazily created
 * singleton. It holds three separate maps: member lists keyed by an int header id and then a
 * string key, strings keyed by string, and id lists keyed by int. Nothing is ever removed.
 */
package com.selrivo.youpu.micromail.biz.api;

import android.util.SparseArray;

import com.galnovex.chaoke.base.esn.vo.Member;

import java.util.HashMap;
import java.util.List;

public class MemberCache {

    private static volatile MemberCache instance;

    private MemberCache() {

    }

    /**
     * Double-checked locking: the volatile field makes the instance written inside the lock
     * visible to threads that skip the lock.
     */
    public static MemberCache getInstance() {
        if (instance == null) {
            synchronized (MemberCache.class) {
                if (instance == null) {
                    instance = new MemberCache();
                }
            }
        }
        return instance;
    }

    /**
     * The inner map for a header id is created on first use, and an existing key is overwritten.
     * The list itself is stored, not a copy.
     */
    public void putMembers(int headerId, String key, List<Member> members) {
        HashMap<String, List<Member>> innerMap = memberMap.get(headerId);
        if (innerMap == null) {
            innerMap = new HashMap<>();
            memberMap.put(headerId, innerMap);
        }
        innerMap.put(key, members);
    }

    /**
     * Returns null when either the header id or the key is absent.
     */
    public List<Member> getMembers(int headerId, String key) {
        HashMap<String, List<Member>> innerMap = memberMap.get(headerId);
        if (innerMap != null) {
            return innerMap.get(key);
        }
        return null;
    }


    private SparseArray<HashMap<String, List<Member>>> memberMap = new SparseArray<>();

    private HashMap<String,String> valueMap = new HashMap<>();

    public void putValue(String key, String value) {
        valueMap.put(key, value);
    }

    public String getValue(String key) {
        return valueMap.get(key);
    }


    private SparseArray<List<String>> idMap = new SparseArray<>();

    public void putIds(int key, List<String> ids) {
        idMap.put(key, ids);
    }

    public List<String> getIds(int key) {
        return idMap.get(key);
    }

}
