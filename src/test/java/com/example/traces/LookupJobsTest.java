/*
 * Runs the 197 and STATEMENT_STATUS modes through TracesApplication.main against the portal that
 * PortalTestBase starts, then compares the files they write with the expected rows. Output lands
 * beside the input, or in the working folder when the input is given by a bare name. The last test
 * also checks that a run that fails leaves no new child processes behind.
 */
package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class LookupJobsTest extends PortalTestBase {

    /**
     * User ID, password and TAN, in the order that main takes them after the mode and the input
     * path.
     */
    private static final String[] FIRST = {"deductor1", "Secret@123", "MUMA12345B"};
    /**
     * The year is given in the long form, 2023-2024, while the portal and the expected output use
     * the short form, 2023-24.
     */
    private static final String Q1_24Q = "{\"fy\": \"2023-2024\", \"quarter\": \"Q1\", \"formType\": \"24Q\"}";

    /**
     * Two pairs that the stand-in holds for 2023-24, one it doesn't, and a blank PAN. The first
     * PAN also has a certificate of that number for 2022-23.
     */
    @Test
    void writesTheCertificatesFoundForEachPanAndNumber() throws Exception {
        // The header row is skipped. The expected output below has only two rows, so neither the
        // blank-PAN row nor the unmatched CDEPM9012L pair writes anything.
        String csv = write("certs.csv", "PAN,Certificate\nABCPE1234F,2300ABC1234\nCDEPM9012L,2300CDE9012\n"
                + ",2300BCD5678\nBCDPS5678K,2300BCD5678\n").toString();

        // The trailing year argument is what filters out the 2022-23 certificate that ABCPE1234F
        // also holds.
        TracesApplication.main(new String[] {"197", csv, "deductor1", "Secret@123", "MUMA12345B", "2023-24"});

        // Numeric fields come back as doubles (1.0, 500000.0), and every cell is quoted, including
        // the empty cancel date. SNo counts only certificates that were found, so BCDPS5678K, the
        // fourth input row, gets 2.0.
        assertEquals(List.of("\"SNo\",\"Certificate Number\",\"Financial Year\",\"Deductee PAN\",\"Deductee Name\",\"Valid From\","
                        + "\"Cancel Date\",\"Valid To\",\"Section Code\",\"Payment Nature\",\"Rate\",\"Certificate Limit\","
                        + "\"Amount Consumed\",\"Date of Issue\",\"Certificate ID\"",
                "\"1.0\",\"2300ABC1234\",\"2023-24\",\"ABCPE1234F\",\"RAMESH KUMAR\",\"01-04-2023\",\"\",\"31-03-2024\","
                        + "\"194J\",\"Professional fees\",\"2.0\",\"500000.0\",\"120000.0\",\"25-03-2023\",\"70001.0\"",
                "\"2.0\",\"2300BCD5678\",\"2023-24\",\"BCDPS5678K\",\"SUNITA SHARMA\",\"15-05-2023\",\"\",\"31-03-2024\","
                        + "\"194C\",\"Contract work\",\"0.5\",\"1000000.0\",\"0.0\",\"10-05-2023\",\"70002.0\""),
                Files.readAllLines(dir.resolve("LowerRateCertDetails.csv")));
    }

    /** The stand-in holds two filed statements for 2023-24 Q1 24Q and one for Q2. */
    @Test
    void writesTheFiledStatementsOfTheQuarter() throws Exception {
        String input = write("in.json", Q1_24Q).toString();

        // Only the two Q1 statements are expected, not the Q2 one, and they come in the portal's
        // order.
        TracesApplication.main(new String[] {"STATEMENT_STATUS", input, "deductor1", "Secret@123", "MUMA12345B"});

        // Both sides are parsed as JSON before comparing, so whitespace and key order in the
        // written file don't matter.
        assertEquals(JsonParser.parseString("[{\"token\": \"100000000000101\", \"statementType\": \"Regular\","
                        + " \"financialYear\": \"2023-24\", \"quarter\": \"Q1\", \"formType\": \"24Q\", \"dateOfFiling\": \"31-07-2023\","
                        + " \"status\": \"Processed without Defaults\", \"statusAsOnDate\": \"05-08-2023\"},"
                        + " {\"token\": \"100000000000111\", \"statementType\": \"Correction\", \"financialYear\": \"2023-24\","
                        + " \"quarter\": \"Q1\", \"formType\": \"24Q\", \"dateOfFiling\": \"12-09-2023\","
                        + " \"status\": \"Processed with Defaults\", \"statusAsOnDate\": \"15-09-2023\"}]"),
                JsonParser.parseString(Files.readString(dir.resolve("StatementResponse.json"))));
    }

    /**
     * runOnBareName reads the output from the working folder and deletes both files afterwards.
     */
    @Test
    void writesTheFiledStatementsBesideAnInputGivenByABareName() throws Exception {
        // A size of 2 shows that the same two Q1 statements were found and written where the bare
        // input lives.
        assertEquals(2, JsonParser.parseString(runOnBareName("STATEMENT_STATUS", Q1_24Q, FIRST, "StatementResponse.json"))
                .getAsJsonArray().size());
    }

    /** Without a year the job fails after the sign-in, and must still end the browser and its driver. */
    @Test
    void quitsTheBrowserWhenTheStatementStatusJobFails() throws Exception {
        // The input has no fy key.
        String input = write("in.json", "{\"quarter\": \"Q1\", \"formType\": \"24Q\"}").toString();
        // Records the descendant processes before the run, so processes left over from earlier
        // tests aren't blamed on this one.
        Set<ProcessHandle> before = ProcessHandle.current().descendants().collect(Collectors.toSet());

        // The missing year surfaces from main as a NullPointerException.
        assertThrows(NullPointerException.class, () -> TracesApplication.main(new String[] {"STATEMENT_STATUS", input,
                FIRST[0], FIRST[1], FIRST[2]}));

        // Lists each new descendant by its command line, so a leftover browser or driver shows up
        // in the failure message; an empty list means every process started by the run was ended.
        assertEquals(List.of(), ProcessHandle.current().descendants().filter(p -> !before.contains(p))
                .map(p -> p.info().commandLine().orElse("")).collect(Collectors.toList()));
    }
}
