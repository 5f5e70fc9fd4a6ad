package com.galnovex.chaoke.base.esn.view.dialog.model;

/**
 * A choice of a CommDialogAdapter: the key that is sent and the label that is shown.
 */
public class CommDialogModel {

    private final String key;
    private final String value;

    public CommDialogModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
