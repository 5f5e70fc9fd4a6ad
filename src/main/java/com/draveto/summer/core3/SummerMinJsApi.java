package com.draveto.summer.core3;

public interface SummerMinJsApi {
}
