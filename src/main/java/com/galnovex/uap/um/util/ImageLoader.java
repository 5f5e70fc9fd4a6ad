package com.galnovex.uap.um.util;

public class ImageLoader {
}
