package com.example.traces.model;

/**
 * One element of the download servlet's answer. success holds the address of the file.
 */
public class SuccessValue {
    private String success;

    public String getSuccess() {
        return success;
    }
}
