package com.galnovex.uap.um.share;

public interface IShareObject {
}
