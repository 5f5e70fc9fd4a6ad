package com.galnovex.uap.um.binder;

public class UMReferenceEditBinder {
}
