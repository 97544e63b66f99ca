/*
 * Launches TracesApplication as a JavaFX application for PANVERIFY and waits for its Completed
 * window. It checks the report, then presses OK and expects the launch to end.
 */
package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class PanVerificationScreenTest extends PortalTestBase {

    @Test
    void verifiesEachPanInTheWebViewAndEndsOnOk() throws Exception {
        String csv = write("pans.csv", "PAN\nBCDPS5678K\nZZZZZ9999Z\nABCPE1234F\n").toString();
        // Application.launch blocks until the application exits, so it runs on a thread of its own
        // that the test can join.
        Thread launcher = new Thread(() -> Application.launch(TracesApplication.class,
                "PANVERIFY", csv, "deductor1", "Secret@123", "MUMA12345B"));
        launcher.start();

        // The report is read only once the Completed window is showing, which means the
        // verification has finished.
        Window completed = window("Completed");

        assertEquals(List.of("\"ID\",\"PAN\",\"STATUS\",\"NAME\"",
                "\"1\",\"BCDPS5678K\",\"Active and Operative\",\"SUNITA SHARMA\"",
                "\"2\",\"ZZZZZ9999Z\",\"Invalid PAN\",\"\"",
                "\"3\",\"ABCPE1234F\",\"Active and Operative\",\"RAMESH KUMAR\""),
                Files.readAllLines(dir.resolve("report.csv")));
        // Fires OK on the JavaFX thread, taking the window's scene root to be a DialogPane.
        Platform.runLater(() -> ((Button) ((DialogPane) completed.getScene().getRoot()).lookupButton(ButtonType.OK)).fire());
        // Pressing OK must end the application within 30 seconds.
        launcher.join(30000);
        assertFalse(launcher.isAlive());
    }
}
