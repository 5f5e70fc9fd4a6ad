package com.galnovex.chaoke.base.esn.util;

/**
 * The MD5 helpers of the base library: the same as the IM library's (getMd5Str, getFileMD5).
 */
public class MD5Util2 extends com.galnovex.sns.im.util.MD5Util2 {
}
