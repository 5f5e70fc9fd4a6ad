package com.selrivo.youpu.cache2;

public class DuduPhoneHelper {
}
