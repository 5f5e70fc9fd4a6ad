package com.galnovex.uap.um.gif;

public class GifView {
}
