package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.junit.jupiter.api.Test;

class DownloadsAndCorrectionsTest extends PortalTestBase {

    /**
     * The stand-in lists, for 2022-23 Q2 26Q, a conso request that is not available, an available
     * justification report, then the available conso request 1003.
     */
    @Test
    void downloadsAndExtractsTheAvailableRequestOfTheType() throws Exception {
        String input = write("in.json", "{\"fy\": \"2022-2023\", \"quarter\": \"Q2\", \"formType\": \"26Q\"}").toString();

        TracesApplication.main(new String[] {"DOWNLOADS", input, "deductor1", "Secret@123", "MUMA12345B", "CONSO", "conso"});

        assertTrue(Files.exists(dir.resolve("conso.zip")));
        assertEquals("NSDL Conso File\nTAN MUMA12345B 2022-23 Q2 26Q\nToken 100000000000102\n"
                + "Challan 6390009 07-08-2022 00021 12000 1\nDeductee ABCPE1234F 8000\nDeductee CDEPM9012L 4000\n"
                + "Challan 6390009 07-09-2022 00022 5000 2\nDeductee BCDPS5678K 5000\n",
                Files.readString(dir.resolve("conso/1003.txt")));
    }

    @Test
    void failsAndWritesNoZipWhenNoRequestMatches() throws Exception {
        String input = write("in.json", "{\"fy\": \"2021-2022\", \"quarter\": \"Q2\", \"formType\": \"26Q\"}").toString();

        RuntimeException failure = assertThrows(RuntimeException.class, () -> TracesApplication.main(
                new String[] {"DOWNLOADS", input, "deductor1", "Secret@123", "MUMA12345B", "CONSO", "conso"}));

        assertEquals("File not found", failure.getMessage());
        assertFalse(Files.exists(dir.resolve("conso.zip")));
    }

    /** The name's folder doesn't exist beside the input, so the zip can't be written. */
    @Test
    void failsWhenTheFoundFileCannotBeSaved() throws Exception {
        String input = write("in.json", "{\"fy\": \"2022-2023\", \"quarter\": \"Q2\", \"formType\": \"26Q\"}").toString();

        assertThrows(NoSuchFileException.class, () -> TracesApplication.main(
                new String[] {"DOWNLOADS", input, "deductor1", "Secret@123", "MUMA12345B", "CONSO", "reports/conso"}));
    }

    @Test
    void opensTheNamedCorrectionRequestAndPassesItsValidation() throws Exception {
        String input = write("in.json", "{\"fy\": \"2023-2024\", \"quarter\": \"Q1\", \"formType\": \"24Q\","
                + " \"prn\": \"100000000000101\", \"bsrCode\": \"0510308\", \"challanSerialNo\": \"00012\","
                + " \"challanTenderDate\": \"07-06-2023\", \"challanAmount\": \"15000\", \"cdRecordNo\": \"2\","
                + " \"panDetails\": [{\"pan\": \"CDEPM9012L\", \"amount\": \"15000\"}]}").toString();

        TracesApplication.main(new String[] {"TRACK_CORRECTION", input, "deductor1", "Secret@123", "MUMA12345B"});

        // The job leaves the browser open after its submit, which the stand-in may still be handling.
        for (int i = 0; i < 100 && !validated(1005); i++) {
            Thread.sleep(100);
        }
        assertFalse(validated(1004));
        assertTrue(validated(1005));
    }

    /** Reads under the lock that the stand-in handles its pages under, so its server thread's write is seen. */
    private static boolean validated(long reqNo) {
        synchronized (portal.data) {
            return portal.data.corrections.stream().filter(r -> r.reqNo == reqNo).findFirst().orElseThrow().validated;
        }
    }
}
