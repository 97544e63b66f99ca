/*
 * Command-line entry point that runs one portal task chosen by the first argument. main builds the
 * matching controller, and request gives it the optional username, password and tan from the third
 * to fifth arguments, then the input file path from the second, which starts the work. An
 * unmatched first argument launches the JavaFX application instead. Its start method builds a
 * window from pan-verification.fxml from the same arguments when the first one is PANVERIFY.
 */
package com.example.traces;

import com.example.traces.controller.ConsoRequestController;
import com.example.traces.controller.CorrectionRequestController;
import com.example.traces.controller.DownloadsController;
import com.example.traces.controller.Form16AController;
import com.example.traces.controller.Form27DController;
import com.example.traces.controller.IController;
import com.example.traces.controller.JustifyRequestController;
import com.example.traces.controller.LowerRateCertificateController;
import com.example.traces.controller.PanVerificationController;
import com.example.traces.controller.PanVerificationControllerFX;
import com.example.traces.controller.StatementController;
import com.example.traces.controller.TBRController;
import com.example.traces.controller.TrackCorrectionRequestController;

import java.io.IOException;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class TracesApplication extends Application {

    @Override
    public void start(Stage stage) throws IOException {

        Parameters parameters = getParameters();

        List<String> args = parameters.getRaw();

        // With no arguments no scene is built, and the method returns without showing the stage.
        if (args.isEmpty()) {
            return;
        }

        Scene scene = null;

        if (args.get(0).equals("PANVERIFY")) {
            // The FXML is resolved relative to this class's package; load creates the controller
            // that getController returns, so load must run first.
            FXMLLoader fxmlLoader = new FXMLLoader(TracesApplication.class.getResource("pan-verification.fxml"));
            scene = new Scene(fxmlLoader.load());
            PanVerificationControllerFX controller = fxmlLoader.getController();
            // The second argument, the file path, is required here; with only one argument, get
            // throws IndexOutOfBoundsException.
            controller.setFilePath(args.get(1));

            if (args.size() > 2) {
                controller.setUsername(args.get(2));
            }

            if (args.size() > 3) {
                controller.setPassword(args.get(3));
            }

            if (args.size() > 4) {
                controller.setTan(args.get(4));
            }

        }

        stage.setTitle("Traces Utility");
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Version:: 1.4");
        // With no arguments at all, args[0] throws ArrayIndexOutOfBoundsException before any
        // controller is built.
        switch (args[0]) {
            case "PANVERIFY": {
                PanVerificationController controller = new PanVerificationController();
                request(args, controller);
                break;
            }
            case "CONSO": {
                IController controller = new ConsoRequestController();
                request(args, controller);
                break;
            }
            case "197": {
                LowerRateCertificateController controller = new LowerRateCertificateController();
                // The sixth argument, when present, sets the financial year before request applies
                // the shared login arguments.
                if (args.length > 5) controller.setFinancialYear(args[5]);
                request(args, controller);
                break;
            }
            case "JUSTIFY": {
                IController controller = new JustifyRequestController();
                request(args, controller);
                break;
            }
            case "16A": {
                IController controller = new Form16AController();
                request(args, controller);
                break;
            }
            case "27D": {
                IController controller = new Form27DController();
                request(args, controller);
                break;
            }
            case "CORRECTION": {
                IController controller = new CorrectionRequestController();
                request(args, controller);
                break;
            }
            case "TRACK_CORRECTION": {
                IController controller = new TrackCorrectionRequestController();
                request(args, controller);
                break;
            }
            case "DOWNLOADS": {
                DownloadsController controller = new DownloadsController();
                // For example, DOWNLOADS in.json user pass t1 CONSO result sets the type to CONSO
                // and the output name to result before the login runs.
                if (args.length > 5) controller.setType(args[5]);
                if (args.length > 6) controller.setOutFileName(args[6]);
                request(args, controller);
                break;
            }
            case "STATEMENT_STATUS": {
                IController controller = new StatementController();
                request(args, controller);
                break;
            }
            case "TBR": {
                IController controller = new TBRController();
                request(args, controller);
                break;
            }

            default:
                // The raw arguments passed here are what start reads back through getParameters.
                launch(args);
        }
    }

    /**
     * Arguments past the end of the array are skipped, which leaves the controller's own defaults;
     * the path in args[1] is always required. Platform.exit is reached only when submitRequestFile
     * returns without throwing.
     */
    private static void request(String[] args, IController controller) throws IOException {
        if (args.length > 2) controller.setUsername(args[2]);
        if (args.length > 3) controller.setPassword(args[3]);
        if (args.length > 4) controller.setTan(args[4]);
        controller.submitRequestFile(args[1]);
        Platform.exit();
    }
}
