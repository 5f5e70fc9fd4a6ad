package com.almetix.signature;

/**
 * The two-sided handwriting window of the signature module, held by the viewer while it is open.
 */
public class AlmeTixSignatureDuplex {
}
