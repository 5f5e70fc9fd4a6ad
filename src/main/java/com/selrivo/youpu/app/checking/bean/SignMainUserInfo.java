package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 签到用户信息: the USER_INFO reply's data, read by Gson and kept by SignMainActivity.
 */
public class SignMainUserInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
}
