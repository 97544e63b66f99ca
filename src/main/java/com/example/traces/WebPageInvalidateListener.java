/*
 * An invalidation listener whose callback ignores every notification it receives.
 */
package com.example.traces;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;

public class WebPageInvalidateListener implements InvalidationListener {
    @Override
    public void invalidated(Observable observable) {
    }
}
