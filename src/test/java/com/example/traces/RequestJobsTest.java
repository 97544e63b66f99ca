/*
 * Drives each request mode through main and checks that the number written to its response file is
 * the reqNo of the request the portal recorded. The match is made by TAN, type, year, quarter and
 * form. One test instead gives its input by a bare file name through runOnBareName.
 */
package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import portal.PortalData.Request;

/**
 * Each mode passes the validation step with the first challan of a statement and two of its
 * deductee rows. 16A runs for an account whose authorised person is confirmed, 27D and TBR for one
 * whose is not.
 */
class RequestJobsTest extends PortalTestBase {

    /**
     * Account with authorised person confirmed; used for CONSO, JUSTIFY, 16A and CORRECTION.
     */
    private static final String[] FIRST = {"deductor1", "Secret@123", "MUMA12345B"};
    /**
     * Account whose authorised person is not confirmed; used for 27D and TBR.
     */
    private static final String[] SECOND = {"deductor2", "Secret@456", "DELB54321C"};

    /**
     * One challan with two deductee pairs whose amounts add up to the challan amount: 20000 +
     * 10000 = 30000.
     */
    private static final String Q1_24Q = "{\"fy\": \"2023-2024\", \"quarter\": \"Q1\", \"formType\": \"24Q\","
            + " \"prn\": \"100000000000101\", \"bsrCode\": \"0510308\", \"challanSerialNo\": \"00011\","
            + " \"challanTenderDate\": \"07-05-2023\", \"challanAmount\": \"30000\", \"cdRecordNo\": \"1\","
            + " \"panDetails\": [{\"pan\": \"ABCPE1234F\", \"amount\": \"20000\"}, {\"pan\": \"BCDPS5678K\", \"amount\": \"10000\"}]}";

    /**
     * Same shape as Q1_24Q: 11000 + 7000 = 18000.
     */
    private static final String Q3_26Q = "{\"fy\": \"2023-2024\", \"quarter\": \"Q3\", \"formType\": \"26Q\", \"prn\": \"200000000000202\","
            + " \"bsrCode\": \"0004329\", \"challanSerialNo\": \"00041\", \"challanTenderDate\": \"07-11-2023\","
            + " \"challanAmount\": \"18000\", \"cdRecordNo\": \"1\", \"panDetails\": [{\"pan\": \"BCDPS5678K\", \"amount\": \"11000\"},"
            + " {\"pan\": \"CDEPM9012L\", \"amount\": \"7000\"}]}";

    @Test
    void conso() throws Exception {
        // CONSO, JUSTIFY and 16A share the same input and account and differ only in the recorded
        // type and the response file.
        assertRecorded("CONSO", Q1_24Q, FIRST, "ConsoRequestResponse.txt", portal.data.requests, "NSDL Conso File", "2023-24", "Q1", "24Q");
    }

    @Test
    void justify() throws Exception {
        assertRecorded("JUSTIFY", Q1_24Q, FIRST, "JustifyReportResponse.txt", portal.data.requests, "Justification Report", "2023-24", "Q1", "24Q");
    }

    @Test
    void form16A() throws Exception {
        assertRecorded("16A", Q1_24Q, FIRST, "Form16AResponse.txt", portal.data.requests, "Bulk Form 16A File", "2023-24", "Q1", "24Q");
    }

    @Test
    void correction() throws Exception {
        // A correction request is looked for in portal.data.corrections, not in requests.
        assertRecorded("CORRECTION", Q1_24Q, FIRST, "CorrectionRequestResponse.txt", portal.data.corrections, "Correction Request", "2023-24", "Q1", "24Q");
    }

    @Test
    void form27D() throws Exception {
        // The 27EQ form is passed in the JSON, and the recorded request must carry it.
        String json = "{\"fy\": \"2023-2024\", \"quarter\": \"Q2\", \"formType\": \"27EQ\", \"prn\": \"200000000000201\","
                + " \"bsrCode\": \"0004329\", \"challanSerialNo\": \"00031\", \"challanTenderDate\": \"07-08-2023\","
                + " \"challanAmount\": \"9000\", \"cdRecordNo\": \"1\", \"panDetails\": [{\"pan\": \"ABCPE1234F\", \"amount\": \"6000\"},"
                + " {\"pan\": \"BCDPS5678K\", \"amount\": \"3000\"}]}";
        assertRecorded("27D", json, SECOND, "Form27DResponse.txt", portal.data.requests, "Form 27D", "2023-24", "Q2", "27EQ");
    }

    @Test
    void tbr() throws Exception {
        assertRecorded("TBR", Q3_26Q, SECOND, "TBRResponse.txt", portal.data.requests, "TBR", "2023-24", "Q3", "26Q");
    }

    @Test
    void tbrWritesBesideAnInputGivenByABareName() throws Exception {
        // runOnBareName returns the content of TBRResponse.txt read from the working folder.
        String code = runOnBareName("TBR", Q3_26Q, SECOND, "TBRResponse.txt");

        // Compares with the last entry of requests, so this holds only if the TBR run added the
        // most recent request.
        assertEquals(String.valueOf(portal.data.requests.get(portal.data.requests.size() - 1).reqNo), code);
    }

    /**
     * finYr is passed in the short form that the portal records, such as 2023-24, while the JSON
     * input uses 2023-2024.
     */
    private void assertRecorded(String mode, String json, String[] account, String output, List<Request> recorded,
                                String type, String finYr, String qrtr, String frmType) throws Exception {
        // Every call overwrites the same in.json in this test's temp folder.
        String input = write("in.json", json).toString();

        TracesApplication.main(new String[] {mode, input, account[0], account[1], account[2]});

        // reduce keeps the last match, so an older request with the same details, recorded by an
        // earlier test, doesn't hide the one this run added. orElseThrow fails the test if nothing
        // was recorded.
        Request request = recorded.stream().filter(r -> r.tan.equals(account[2]) && r.dntype.equals(type)
                && r.finYr.equals(finYr) && r.qrtr.equals(qrtr) && r.frmType.equals(frmType)).reduce((older, newer) -> newer).orElseThrow();
        // The response file must hold only the number, with no newline or other text.
        assertEquals(String.valueOf(request.reqNo), Files.readString(dir.resolve(output)));
    }
}
