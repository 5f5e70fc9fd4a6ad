package com.galnovex.sns.im.util.inject;

public class Injector {
}
