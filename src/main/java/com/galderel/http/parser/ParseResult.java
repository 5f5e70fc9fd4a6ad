/*
 * Holds a parsed value, with a validity flag and a message supplied by subclasses.
 */
package com.galderel.http.parser;

public abstract class ParseResult<T> {
    public T value;

    public ParseResult(T value) {
        this.value = value;
    }

    public abstract boolean isValid();

    public abstract String getMessage();

}
