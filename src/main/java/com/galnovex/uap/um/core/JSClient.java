package com.galnovex.uap.um.core;

public class JSClient {
}
