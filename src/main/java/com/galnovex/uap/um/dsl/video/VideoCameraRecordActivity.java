package com.galnovex.uap.um.dsl.video;

public class VideoCameraRecordActivity {
}
