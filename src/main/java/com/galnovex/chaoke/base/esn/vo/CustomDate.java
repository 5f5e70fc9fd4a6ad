package com.galnovex.chaoke.base.esn.vo;

public class CustomDate {
}
