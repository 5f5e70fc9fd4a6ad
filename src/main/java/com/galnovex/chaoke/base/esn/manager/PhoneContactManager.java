package com.galnovex.chaoke.base.esn.manager;

public class PhoneContactManager {
}
