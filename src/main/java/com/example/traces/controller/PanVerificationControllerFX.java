/*
 * Runs the same lookup inside a JavaFX WebView, driven by listeners on the web engine's load state
 * rather than by waits. initialize loads the login page and installs a listener that fills the
 * login form, then hands over to panVerification once the welcome page loads. panVerification
 * reads the CSV set through setFilePath, starts the report and installs a second listener. On each
 * verification page load, that listener records the result shown and submits the next value, so
 * each submission's page load drives the following step. The credentials must hold their values by
 * the time the login page finishes loading, and the file path by the time the welcome page does.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class PanVerificationControllerFX  implements Initializable {

    @FXML
    WebView webView;

    @FXML
    AnchorPane webViewPane;

    /**
     * Only one of this pane and webViewPane is visible at a time: the web view while the login
     * page is on screen, this pane before and after.
     */
    @FXML
    VBox modalPane;

    /**
     * Read by panVerification when the welcome page loads, so setFilePath must have been called by
     * then.
     */
    private String path;

    /**
     * Kept in fields so each listener can remove itself from the load worker when its step ends.
     */
    private ChangeListener<Worker.State> loginListener;
    private ChangeListener<Worker.State> verificationListener;

    private String username = "";
    private String password = "";
    private String tan = "";

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTan(String tan) {
        this.tan = tan;
    }

    public void initialize(URL url, ResourceBundle resourceBundle) {
        modalPane.setVisible(true);
        webViewPane.setVisible(false);

        WebEngine webEngine = webView.getEngine();
        webEngine.load(Constants.URL_LOGIN);
        // This fires on every load in the engine until the welcome page, so the page title decides
        // the step. Titles other than the two handled here are ignored.
        webEngine.getLoadWorker().stateProperty().addListener(loginListener = (observable, oldValue, newValue) -> {
            // Only finished loads are handled; any other state is ignored, so a failed load
            // triggers no further step.
            if (newValue != Worker.State.SUCCEEDED) {
                return;
            }
            String title = (String) webEngine.executeScript("document.title");

            switch (title) {
                case "TRACES | Login" -> {
                    // Values are set through jQuery once the document is ready, escaped by
                    // jsString, and the user field's change event is fired; the form is not
                    // submitted, so logging in is left to whoever uses the visible web view.
                    if (username != null) {
                        webEngine.executeScript(" $( document ).ready(function() { " +
                                "$('#userId').val('" + jsString(username) + "');     $('#userId').change(); " +
                                "$('#psw').val('" + jsString(password) + "');     " +
                                "$('#tanpan').val('" + jsString(tan) + "')  });");
                    }
                    // The login page is shown only after filling, so it appears with the fields
                    // already set.
                    modalPane.setVisible(false);
                    webViewPane.setVisible(true);
                }
                case "TRACES | Welcome Page" -> {
                    // Removed before the lookup starts, so a later load that lands on the welcome
                    // page cannot start a second run.
                    webEngine.getLoadWorker().stateProperty().removeListener(loginListener);
                    webViewPane.setVisible(false);
                    modalPane.setVisible(true);
                    try {
                        // After this, only the verification listener reacts to later loads.
                        panVerification(webEngine);
                    } catch (IOException e) {
                        alert(Alert.AlertType.ERROR, "Error", "IO Error.");
                    }
                }
            }
        });

    }

    /**
     * Called once from the login listener; it returns as soon as its listener is installed, and
     * rows are written later as pages load. On the first load nothing has been submitted, so if
     * #status is empty and #pannumber blank no row is written; each later load reports the value
     * submitted in the step before.
     */
    public void panVerification(WebEngine webEngine) throws IOException {
        // Shared across listener calls, so IDs keep counting from 1 over the whole run.
        AtomicInteger nextId = new AtomicInteger(1);
        Iterator<String> iterator = parseFile(path);
        File file = new File(path);
        // A bare file name is taken from the working folder.
        String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/report.csv";
        File output = new File(outputFile);
        // The writer appends, so an earlier report is removed first; otherwise the new header and
        // rows would follow it.
        if(output.exists()) {
            FileUtils.deleteQuietly(output);
        }
        // Not in try-with-resources because the writer must outlive this method; it is closed only
        // in the listener's last step.
        PANStatusWriter panStatusWriter = new PANStatusWriter(outputFile);
        webEngine.load(Constants.URL_PAN_VERIFICATION);
        webEngine.getLoadWorker().stateProperty().addListener(verificationListener = (observable, oldValue, newValue) -> {
            if (newValue != Worker.State.SUCCEEDED) {
                return;
            }
            String title = (String) webEngine.executeScript("document.title");
            // Loads with any other title neither write a row nor submit the next value.
            if("TRACES | PAN Verification".equals(title)) {
                String status = (String) webEngine.executeScript("$('#status').text()");
                String name = (String) webEngine.executeScript("$('#name').text()");
                // The value is read back from the form field, so each row pairs the status with
                // the value the page itself holds.
                String pan = (String)webEngine.executeScript("$('#pannumber').val()");
                if(status != null && status.length() > 0) {
                    panStatusWriter.writeNext(new String[]{String.valueOf(nextId.getAndIncrement()), pan, status, name.trim()});
                }else {
                    if(StringUtils.isNotBlank(pan)) {
                        panStatusWriter.writeNext(new String[]{String.valueOf(nextId.getAndIncrement()), pan, "Invalid PAN", ""});
                    }
                }
                if (iterator.hasNext()) {
                    pan = iterator.next();
                    // Here values are joined into the script text, so jsString escapes them; the
                    // click submits the form, and the resulting load runs this listener again.
                    webEngine.executeScript("$('#pannumber').val('" +  jsString(pan) +"')");
                    webEngine.executeScript("$('#frmType1').val('24Q')");
                    webEngine.executeScript("$('#clickGo1').click()");
                } else {
                    // After the last value's result, the listener removes itself and closes the
                    // writer, so the report is complete before the completion alert appears.
                    webEngine.getLoadWorker().stateProperty().removeListener(verificationListener);
                    panStatusWriter.close();
                    alert(Alert.AlertType.INFORMATION, "Completed", "PAN Verification Completed.");
                }
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string.
    private static String jsString(String value) {
        // String.valueOf turns null into the text null rather than failing. Backslashes are
        // doubled first, so the backslashes added later for quotes and line breaks are not doubled
        // again; for example, it's becomes it\'s.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Blocks until the dialog closes; choosing OK exits the whole JavaFX application, for error
     * and information alerts alike.
     */
    private static void alert(Alert.AlertType alertType, String title, String headerText) {
        Alert alert = new Alert(alertType);
        alert.setTitle(title);
        alert.setHeaderText(headerText);
        Optional<ButtonType> result = alert.showAndWait();
        if (result.isPresent() && result.get() == ButtonType.OK) {
            Platform.exit();
        }
    }

    /**
     * Same reading as the Selenium controller: skips the header line, keeps non-blank first
     * columns in order, and rethrows failures unchecked.
     */
    private Iterator<String> parseFile(String path){
        List<String> records = new LinkedList<>();
        try (CSVReader csvReader = new CSVReaderBuilder(new FileReader(path)).withSkipLines(1).build()) {
            String[] values = null;
            while ((values = csvReader.readNext()) != null) {
                if(StringUtils.isNotBlank(values[0])) {
                    records.add(values[0]);
                }
            }
        } catch (CsvException | IOException e) {
            throw new RuntimeException(e);
        }

        return records.iterator();
    }

    /**
     * Must be called before the welcome page loads, when panVerification reads the path.
     */
    public void setFilePath(String path) {
        this.path = path;
    }

    /**
     * Opens the report in append mode and writes the header immediately; close turns an
     * IOException into an unchecked exception.
     */
    private static class PANStatusWriter implements Closeable {
        private final CSVWriter writer;

        public PANStatusWriter(String path) throws IOException {
            writer = new CSVWriter(new FileWriter(path, true));
            String[] columns = {"ID", "PAN", "STATUS", "NAME"};
            writer.writeNext(columns);
        }

        @Override
        public void close() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        public void writeNext(String[] strings) {
            writer.writeNext(strings);
        }
    }
}
