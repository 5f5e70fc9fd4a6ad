package com.almetix.pdfservice;

/**
 * A file attached to a PDF document: its name and content.
 */
public class Attachment {
    private String name;
    private byte[] data;

    public Attachment(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
