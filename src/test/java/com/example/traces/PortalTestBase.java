package com.example.traces;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import portal.PortalServer;

/**
 * Starts the stand-in portal on a free port and points the program at it. The stand-in Edge
 * driver is set up by the surefire configuration.
 */
abstract class PortalTestBase {

    static PortalServer portal;

    @TempDir
    Path dir;

    @BeforeAll
    static void startPortal() throws IOException {
        portal = new PortalServer(0, Path.of("stubs/portal.json"));
        System.setProperty("traces.baseUrl", "http://localhost:" + portal.port());
    }

    @AfterAll
    static void stopPortal() {
        portal.stop();
    }

    Path write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }

    /**
     * Runs a mode on an input given by a bare file name, which is read from the working folder,
     * and returns what the mode wrote there under the output name. Both files are removed.
     */
    static String runOnBareName(String mode, String json, String[] account, String output) throws IOException {
        Path input = Files.writeString(Path.of("bare-input.json"), json);
        try {
            TracesApplication.main(new String[] {mode, input.toString(), account[0], account[1], account[2]});
            return Files.readString(Path.of(output));
        } finally {
            Files.delete(input);
            Files.deleteIfExists(Path.of(output));
        }
    }

    /**
     * Waits up to two minutes for the JavaFX application to show a window with this title.
     */
    static Window window(String title) throws Exception {
        for (int i = 0; i < 1200; i++) {
            FutureTask<Window> find = new FutureTask<>(() -> Window.getWindows().stream()
                    .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
            try {
                Platform.runLater(find);
                if (find.get(10, TimeUnit.SECONDS) != null) {
                    return find.get();
                }
            } catch (IllegalStateException toolkitNotStarted) {
                // The launcher has not started JavaFX yet.
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No window titled " + title);
    }
}
