package com.galnovex.chaoke.base.esn.view.popup;

public class EasyPopup {
}
