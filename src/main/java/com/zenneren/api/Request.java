package com.zenneren.api;

/**
 * One parameter of a web API call. TEXT is a form field; PATH names a local file and BYTES holds
 * the content of one, both sent as file parts of a multipart body.
 */
public class Request {

    public enum TYPE {
        TEXT, BYTES, PATH
    }

    private String name;
    private String value;
    private byte[] bytes;
    private TYPE type;

    /**
     * For TEXT the value is the field's text; for PATH it is the file's path.
     */
    public Request(String name, String value, TYPE type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public Request(String name, byte[] bytes, TYPE type) {
        this.name = name;
        this.bytes = bytes;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isFile() {
        return type == TYPE.BYTES || type == TYPE.PATH;
    }
}
