/*
 * Holds one page of results: paging counters plus a list of DownloadResponseItem rows.
 */
package com.example.traces.model;

import java.util.ArrayList;
import java.util.List;

public class DownloadResponse {
    private float totalpages;
    private String page;
    private float rowCount;

    /**
     * Package-private and starts empty, so getRows returns a list when no rows are given, unless
     * setRows sets null.
     */
    List<DownloadResponseItem> rows = new ArrayList<DownloadResponseItem>();

    public float getTotalpages() {
        return totalpages;
    }

    public void setTotalpages(float totalpages) {
        this.totalpages = totalpages;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public float getRowCount() {
        return rowCount;
    }

    public void setRowCount(float rowCount) {
        this.rowCount = rowCount;
    }

    public List<DownloadResponseItem> getRows() {
        return rows;
    }

    public void setRows(List<DownloadResponseItem> rows) {
        this.rows = rows;
    }

}
