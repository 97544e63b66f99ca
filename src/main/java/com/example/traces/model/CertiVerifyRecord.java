/*
 * Data holder for one row held in CertiVerifyResponse, with a getter and setter for each field and
 * no logic or validation.
 */
package com.example.traces.model;

public class CertiVerifyRecord {
    /**
     * The numeric fields are float, which stores whole numbers exactly only up to 16,777,216, so
     * larger serial, id or amount values are rounded.
     */
    private float serialno;
    private String certino;
    private String finyear;
    private String deducteepan;
    private String dedname;
    /**
     * The validity, issue and cancel dates are kept as text exactly as received; nothing here
     * parses or orders them.
     */
    private String validfrm;
    private String validto;
    private String seccode;
    private String natofpayment;
    /**
     * The rate, limit and consumed amount are independent values; nothing here checks that the
     * consumed amount stays within the limit.
     */
    private float rateoftds;
    private float certilimit;
    private float amtconsume;
    private String issuedate;
    private String cncldate;
    private float certid;

    public float getSerialno() {
        return serialno;
    }

    public String getCertino() {
        return certino;
    }

    public String getFinyear() {
        return finyear;
    }

    public String getDeducteepan() {
        return deducteepan;
    }

    public String getDedname() {
        return dedname;
    }

    public String getValidfrm() {
        return validfrm;
    }

    public String getValidto() {
        return validto;
    }

    public String getSeccode() {
        return seccode;
    }

    public String getNatofpayment() {
        return natofpayment;
    }

    public float getRateoftds() {
        return rateoftds;
    }

    public float getCertilimit() {
        return certilimit;
    }

    public float getAmtconsume() {
        return amtconsume;
    }

    public String getIssuedate() {
        return issuedate;
    }

    public String getCncldate() {
        return cncldate;
    }

    public float getCertid() {
        return certid;
    }

    public void setSerialno(float serialno) {
        this.serialno = serialno;
    }

    public void setCertino(String certino) {
        this.certino = certino;
    }

    public void setFinyear(String finyear) {
        this.finyear = finyear;
    }

    public void setDeducteepan(String deducteepan) {
        this.deducteepan = deducteepan;
    }

    public void setDedname(String dedname) {
        this.dedname = dedname;
    }

    public void setValidfrm(String validfrm) {
        this.validfrm = validfrm;
    }

    public void setValidto(String validto) {
        this.validto = validto;
    }

    public void setSeccode(String seccode) {
        this.seccode = seccode;
    }

    public void setNatofpayment(String natofpayment) {
        this.natofpayment = natofpayment;
    }

    public void setRateoftds(float rateoftds) {
        this.rateoftds = rateoftds;
    }

    public void setCertilimit(float certilimit) {
        this.certilimit = certilimit;
    }

    public void setAmtconsume(float amtconsume) {
        this.amtconsume = amtconsume;
    }

    public void setIssuedate(String issuedate) {
        this.issuedate = issuedate;
    }

    public void setCncldate(String cncldate) {
        this.cncldate = cncldate;
    }

    public void setCertid(float certid) {
        this.certid = certid;
    }

}
