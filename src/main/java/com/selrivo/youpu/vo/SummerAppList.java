/*
 * Declares an empty class with no fields or methods.
 */
package com.selrivo.youpu.vo;

public class SummerAppList {
}
