/*
 * Single-method interface whose implementer supplies an id string via getQzId.
 */
package com.selrivo.youpu.library.listener;

/**
 * 传递当前圈子的id
 */
public interface FileChooseListener {
    String getQzId();
}
