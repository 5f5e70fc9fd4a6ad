package com.galnovex.chaoke.base.esn;

public class BucketImageActivity {
}
