package com.example.traces.model;

/**
 * One PAN and amount pair of the panDetails list in the input JSON.
 */
public class ConsoPanDetail {
    private String pan;
    private String amount;

    public String getPan() {
        return pan;
    }

    public String getAmount() {
        return amount;
    }
}
