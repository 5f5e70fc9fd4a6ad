/*
 * Maps a raw string to a transformed string; subclasses define the mapping.
 */
package com.galderel.http.transform;

public abstract class StringTransformer {
    public abstract String transform(String rawData);
}
