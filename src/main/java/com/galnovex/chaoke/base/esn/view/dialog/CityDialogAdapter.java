package com.galnovex.chaoke.base.esn.view.dialog;

public class CityDialogAdapter {
}
