package com.galnovex.sns.im.wallspace.provider;

public interface IProgressDialogProvider {
}
