package com.galnovex.sns.im.base;

public class BaseActivity {
}
