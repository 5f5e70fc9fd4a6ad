// Stand-in for the AMap location helper library (same helper under this package name).
package com.location.helper.amap;

public class AmapLocationHelper extends com.location.amap.helper.AmapLocationHelper {
}
