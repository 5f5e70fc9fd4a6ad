package com.galnovex.uap.sns.protocol.util;

public class Base64 {
}
