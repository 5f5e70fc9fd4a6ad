package com.talbevel.mtoken.k5;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Notify characteristics of the token's GATT service, per device version (1: service cc01, write
 * cd20; 2: service fee9, write d44bc439-...-9600). Answers arrive on these.
 */
public class GattAttributesUUID {
    public static final List<String> notifyAttributes_V1 = Collections.unmodifiableList(Arrays.asList(
            "0000cd01-0000-1000-8000-00805f9b34fb"));
    public static final List<String> notifyAttributes_V2 = Collections.unmodifiableList(Arrays.asList(
            "d44bc439-abfd-45a2-b575-925416129601"));
}
