package com.draveto.summer.core;

public interface UIContainerListener {
}
