package com.galnovex.chaoke.base.esn.util;

public class Lunar {
}
