package com.galnovex.chaoke.base.esn.util.headset;

public class YYIMHeadsetHandler {
}
