/*
 * Data holder for the status of a filing, with all eight fields stored as text and a getter and
 * setter for each. Nothing here parses the dates or validates the values. The year and quarter
 * keep whatever form the source gives, unlike ConsoInputRoot, which derives a short year form and
 * a numeric quarter.
 */
package com.example.traces.model;

public class StatementStatus {
    private String token;
    private String statementType;
    private String financialYear;
    private String quarter;
    private String formType;
    /**
     * Filing date and status date are plain strings, so comparing or sorting them follows string
     * order, not date order.
     */
    private String dateOfFiling;
    private String status;
    private String statusAsOnDate;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public String getFinancialYear() {
        return financialYear;
    }

    public void setFinancialYear(String financialYear) {
        this.financialYear = financialYear;
    }

    public String getQuarter() {
        return quarter;
    }

    public void setQuarter(String quarter) {
        this.quarter = quarter;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public String getDateOfFiling() {
        return dateOfFiling;
    }

    public void setDateOfFiling(String dateOfFiling) {
        this.dateOfFiling = dateOfFiling;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusAsOnDate() {
        return statusAsOnDate;
    }

    public void setStatusAsOnDate(String statusAsOnDate) {
        this.statusAsOnDate = statusAsOnDate;
    }
}
