package com.galnovex.uap.um.dsl;

public interface IVisitable<T> {
}
