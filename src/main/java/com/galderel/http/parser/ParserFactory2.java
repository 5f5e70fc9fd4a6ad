/*
 * Turns raw response text into a ParseResult; implementations may throw on bad input.
 */
package com.galderel.http.parser;

public abstract class ParserFactory2 {
    public abstract ParseResult createParser(String rawData) throws Exception;
}
