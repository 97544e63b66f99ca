/*
 * Holds the same fields as ConsoInputRoot, with only plain accessors and no derived values. There
 * is no short year form, and getQuarter returns the stored label as a String, not a mapped number.
 * Callers that need "2020-21" or a numeric quarter have to derive it themselves.
 */
package com.example.traces.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadInputRoot {

    private String fy;
    private String formType;
    private String quarter;
    private String prn;
    private String bsrCode;
    private String challanSerialNo;
    private String challanTenderDate;
    private String challanAmount;
    private String cdRecordNo;

    /**
     * Starts as an empty list, so input without this key still gives getPanDetails a list;
     * setPanDetails can replace it with null.
     */
    private List<ConsoPanDetail> panDetails = new ArrayList<ConsoPanDetail>();

    public String getFy() {
        return fy;
    }

    public void setFy(String fy) {
        this.fy = fy;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

    public String getPrn() {
        return prn;
    }

    public void setPrn(String prn) {
        this.prn = prn;
    }

    public String getBsrCode() {
        return bsrCode;
    }

    public void setBsrCode(String bsrCode) {
        this.bsrCode = bsrCode;
    }

    public String getChallanSerialNo() {
        return challanSerialNo;
    }

    public void setChallanSerialNo(String challanSerialNo) {
        this.challanSerialNo = challanSerialNo;
    }

    public String getChallanTenderDate() {
        return challanTenderDate;
    }

    public void setChallanTenderDate(String challanTenderDate) {
        this.challanTenderDate = challanTenderDate;
    }

    public String getChallanAmount() {
        return challanAmount;
    }

    public void setChallanAmount(String challanAmount) {
        this.challanAmount = challanAmount;
    }

    public String getCdRecordNo() {
        return cdRecordNo;
    }

    public void setCdRecordNo(String cdRecordNo) {
        this.cdRecordNo = cdRecordNo;
    }

    public List<ConsoPanDetail> getPanDetails() {
        return panDetails;
    }

    public void setPanDetails(List<ConsoPanDetail> panDetails) {
        this.panDetails = panDetails;
    }
}
