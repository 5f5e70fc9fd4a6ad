package com.galnovex.uap.um.runtime;

public class SoftKeyBoardListener {

}
