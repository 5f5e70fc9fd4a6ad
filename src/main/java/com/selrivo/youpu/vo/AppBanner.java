package com.selrivo.youpu.vo;

/**
 * A banner of the app centre: the same fields as a Banner of the apps home page.
 */
public class AppBanner extends Banner {
}
