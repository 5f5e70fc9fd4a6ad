package com.galnovex.emm.util;

public class DensityUtil {
}
