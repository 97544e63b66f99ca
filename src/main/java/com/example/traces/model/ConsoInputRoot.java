/*
 * Holds the parsed input of a request file: year, form type, quarter, identifiers, challan details
 * and a list of ConsoPanDetail entries. Besides plain accessors it derives the values the
 * controller compares against the request table. getShortFY gives the short year form and
 * getQuarterString gives the raw label, while getQuarter maps the label to a number.
 */
package com.example.traces.model;

import java.util.ArrayList;
import java.util.List;

public class ConsoInputRoot {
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
     * Starts as an empty list, so a file without this key still yields a usable list.
     */
    private List<ConsoPanDetail> panDetails = new ArrayList<ConsoPanDetail>();

    public String getFy() {
        return fy;
    }

    /**
     * Splits fy on '-' and drops the first two characters of the second part: "2020-2021" becomes
     * "2020-21". A null fy, a value without '-' or a second part shorter than two characters
     * throws.
     */
    public String getShortFY(){
        String firstPart = fy.split("-")[0];
        String secondPart = fy.split("-")[1];

        return firstPart.concat("-").concat(secondPart.substring(2));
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

    /**
     * Maps "Q1" to 3, "Q2" to 4, "Q3" to 5, "Q4" to 6 and any other label to 0; a null quarter
     * throws NullPointerException in the switch.
     */
    public Integer getQuarter() {
        switch (quarter){
            case "Q1":
                return 3;
            case "Q2":
                return 4;
            case "Q3":
                return 5;
            case "Q4":
                return 6;
        }
        return 0;
    }

    /**
     * Returns the label as stored, such as "Q1", which the controller matches against the table's
     * quarter text.
     */
    public String getQuarterString(){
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
