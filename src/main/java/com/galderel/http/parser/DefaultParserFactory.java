/*
 * Wraps raw response text as is in a ParseResult that always reports valid and gives no message,
 * so strings pass through unchanged.
 */
package com.galderel.http.parser;

public class DefaultParserFactory extends ParserFactory2 {
    
    @Override
    public ParseResult<String> createParser(String rawData) throws Exception {
        return new ParseResult<String>(rawData) {
            @Override
            public boolean isValid() {
                return true;//字符串肯定是合法的
            }

            @Override
            public String getMessage() {
                return null;//都默认没有错
            }
        };
    }
}
