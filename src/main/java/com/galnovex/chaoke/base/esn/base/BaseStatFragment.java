package com.galnovex.chaoke.base.esn.base;

public class BaseStatFragment {
}
