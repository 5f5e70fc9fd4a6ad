package com.draveto.summer.util;

public class AnimationEndCallback {
}
