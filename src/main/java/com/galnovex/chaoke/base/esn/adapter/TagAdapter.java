package com.galnovex.chaoke.base.esn.adapter;

public class TagAdapter {
}
