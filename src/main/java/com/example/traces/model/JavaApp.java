/*
 * Prints a fixed message, then asks the JavaFX runtime to shut down.
 */
package com.example.traces.model;

import javafx.application.Platform;

public class JavaApp {
    public void exit() {
        System.out.println("Hello");
        Platform.exit();
    }
}
