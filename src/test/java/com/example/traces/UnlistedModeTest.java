/*
 * Runs main with mode SHOW on a thread of its own and waits for a window titled Traces Utility. It
 * then checks that JavaApp.exit makes main return within 30 seconds.
 */
package com.example.traces;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.traces.model.JavaApp;

import org.junit.jupiter.api.Test;

class UnlistedModeTest {

    @Test
    void opensTheWindowAndJavaAppExitEndsIt() throws Exception {
        // main is expected to block while the window is open, so it runs here on a thread of its
        // own and is joined later.
        Thread main = new Thread(() -> {
            try {
                TracesApplication.main(new String[] {"SHOW"});
            } catch (Exception e) {
                // Runnable can't throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
        main.start();

        assertTrue(PortalTestBase.window("Traces Utility").isShowing());
        // Called from the test thread, not the JavaFX thread.
        new JavaApp().exit();
        main.join(30000);
        assertFalse(main.isAlive());
    }
}
