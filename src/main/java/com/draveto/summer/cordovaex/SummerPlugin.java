package com.draveto.summer.cordovaex;

public class SummerPlugin {
}
