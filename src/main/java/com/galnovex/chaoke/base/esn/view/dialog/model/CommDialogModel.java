package com.galnovex.chaoke.base.esn.view.dialog.model;

public class CommDialogModel {
}
