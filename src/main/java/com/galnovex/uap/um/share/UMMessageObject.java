package com.galnovex.uap.um.share;

public class UMMessageObject {
}
