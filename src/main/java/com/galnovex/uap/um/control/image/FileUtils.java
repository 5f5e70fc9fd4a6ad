package com.galnovex.uap.um.control.image;

/**
 * File helpers of the image selector (the selector items hold a reference; no helper is used yet).
 */
public class FileUtils {
}
