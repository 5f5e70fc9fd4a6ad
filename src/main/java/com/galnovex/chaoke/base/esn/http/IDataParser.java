package com.galnovex.chaoke.base.esn.http;

/**
 * Turns the body of an answer into the object that the listener receives.
 */
public interface IDataParser<T> {

    T parse(String response);
}
