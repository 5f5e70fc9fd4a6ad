package com.galnovex.chaoke.base.esn.view;

public class PopupWindowBar {
}
