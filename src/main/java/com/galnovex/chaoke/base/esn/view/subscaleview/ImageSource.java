package com.galnovex.chaoke.base.esn.view.subscaleview;

public class ImageSource {
}
