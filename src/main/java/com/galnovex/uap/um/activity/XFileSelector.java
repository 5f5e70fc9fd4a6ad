package com.galnovex.uap.um.activity;

public class XFileSelector {
}
