package com.galnovex.uap.um.core;

public class AndroidInvoker2 {
}
