package com.example.traces;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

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
}
