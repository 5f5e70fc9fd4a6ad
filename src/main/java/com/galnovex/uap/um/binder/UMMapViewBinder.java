package com.galnovex.uap.um.binder;

public class UMMapViewBinder {
}
