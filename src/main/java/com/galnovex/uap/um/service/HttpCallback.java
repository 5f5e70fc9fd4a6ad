package com.galnovex.uap.um.service;

public interface HttpCallback {
}
