/*
 * One row of a request listing, with the values kept as received except for getFinYr, which
 * rewrites the year text.
 */
package com.example.traces.model;

public class DownloadResponseItem {
    private String reqDate;
    /**
     * The boxed number fields stay null when a value is absent, so unboxing them into int or long
     * throws NullPointerException.
     */
    private Long reqNo;
    private Integer list;
    private String finYr;
    private Integer fin;
    private String qrtr;
    private Integer qtr;
    private String frmType;
    private String ackNum;
    private String dntype;
    private String status;
    /**
     * Explicitly null until set, so callers need to handle a row without remarks.
     */
    private String remarks = null;

    public String getReqDate() {
        return reqDate;
    }

    public void setReqDate(String reqDate) {
        this.reqDate = reqDate;
    }

    public Long getReqNo() {
        return reqNo;
    }

    public void setReqNo(Long reqNo) {
        this.reqNo = reqNo;
    }

    public Integer getList() {
        return list;
    }

    public void setList(Integer list) {
        this.list = list;
    }

    public String getFinYr() {
        // expands the short year form, e.g. "2020-21" becomes "2020-2021"
        String[] split = finYr.split("-");
        // Inserts "20" before the second part, so the stored value is expected in short form; a
        // null finYr or text without '-' throws.
        return split[0].concat("-20").concat(split[1]);
    }

    public void setFinYr(String finYr) {
        this.finYr = finYr;
    }

    public Integer getFin() {
        return fin;
    }

    public void setFin(Integer fin) {
        this.fin = fin;
    }

    public String getQrtr() {
        return qrtr;
    }

    public void setQrtr(String qrtr) {
        this.qrtr = qrtr;
    }

    public Integer getQtr() {
        return qtr;
    }

    public void setQtr(Integer qtr) {
        this.qtr = qtr;
    }

    public String getFrmType() {
        return frmType;
    }

    public void setFrmType(String frmType) {
        this.frmType = frmType;
    }

    public String getAckNum() {
        return ackNum;
    }

    public void setAckNum(String ackNum) {
        this.ackNum = ackNum;
    }

    public String getDntype() {
        return dntype;
    }

    public void setDntype(String dntype) {
        this.dntype = dntype;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
