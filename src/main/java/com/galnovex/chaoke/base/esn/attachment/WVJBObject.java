package com.galnovex.chaoke.base.esn.attachment;

public class WVJBObject {
}
