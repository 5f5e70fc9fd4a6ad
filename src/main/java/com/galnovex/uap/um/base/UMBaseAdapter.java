package com.galnovex.uap.um.base;

public class UMBaseAdapter {
}
