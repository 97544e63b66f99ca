/*
 * Runs PANVERIFY through main on a CSV of PANs and checks report.csv line by line.
 */
package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class PanVerificationTest extends PortalTestBase {

    @Test
    void writesTheStatusAndNameOfEachPan() throws Exception {
        // The blank line writes no row, so IDs run from 1 to 3 over the three PANs. The unknown
        // ZZZZZ9999Z gets Invalid PAN and an empty name.
        String csv = write("pans.csv", "PAN\nABCPE1234F\n\nZZZZZ9999Z\nCDEPM9012L\n").toString();

        TracesApplication.main(new String[] {"PANVERIFY", csv, "deductor1", "Secret@123", "MUMA12345B"});

        assertEquals(List.of("\"ID\",\"PAN\",\"STATUS\",\"NAME\"",
                "\"1\",\"ABCPE1234F\",\"Active and Operative\",\"RAMESH KUMAR\"",
                "\"2\",\"ZZZZZ9999Z\",\"Invalid PAN\",\"\"",
                "\"3\",\"CDEPM9012L\",\"Inoperative\",\"MOHAN LAL\""),
                Files.readAllLines(dir.resolve("report.csv")));
    }
}
