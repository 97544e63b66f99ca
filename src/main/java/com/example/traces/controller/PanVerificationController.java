/*
 * Drives an Edge browser through Selenium to look up each value listed in a CSV file on the
 * portal's verification page, and writes the answers to report.csv in the input's folder.
 * submitRequestFile reads the whole input through parseFile first and clears any old report. It
 * then types the credentials held by the setters into the login form and waits for the welcome
 * page before submitting the values one at a time. Rows go out through the nested PANStatusWriter,
 * whose try-with-resources scope closes the CSV even when a browser step throws; the browser is
 * quit in its own finally block.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvException;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class PanVerificationController implements IController {

    /**
     * These start as empty strings, so without setter calls empty text is typed into the login
     * fields; the null check below skips typing only when a setter was given null.
     */
    private String username = "";
    private String password = "";
    private String tan = "";

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setTan(String tan) {
        this.tan = tan;
    }

    /**
     * The value is discarded; nothing in this class varies by type.
     */
    @Override
    public void setType(String type) {

    }

    /**
     * Loads all records into memory, skipping the first line as a header and keeping a row's first
     * column only when it is not blank. Rows A1, blank, A2 yield A1 then A2, and a header-only
     * file yields nothing to look up. Read and parse errors are rethrown unchecked.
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

    @Override
    public void submitRequestFile(String filePath) throws IOException {
        // Parsing first means a missing or malformed input fails before an old report is deleted
        // or a browser is opened.
        Iterator<String> iterator = parseFile(filePath);
        File file = new File(filePath);

        // A bare file name is taken from the working folder.
        String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/report.csv";
        File output = new File(outputFile);
        // The writer appends, so an earlier report is removed first; otherwise a second header and
        // the new rows would follow the old ones.
        if(output.exists()) {
            FileUtils.deleteQuietly(output);
        }
        // The header is written on construction, so a run that fails at login still leaves a
        // report holding just the header row.
        try(PANStatusWriter panStatusWriter = new PANStatusWriter(outputFile)) {
            // Initialize edge driver.
            WebDriverManager.edgedriver().setup();
            var ops = new EdgeOptions();
            ops.addArguments("--remote-allow-origins=*");
            WebDriver driver = new EdgeDriver(ops);
            try {
                // Each findElement below polls for up to 60 seconds, which covers pages still
                // loading after navigation.
                driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);

                // Maximize window.
                driver.manage().window().maximize();

                // Navigate to TRACES site.
                driver.get(Constants.URL_LOGIN);
                System.out.print(driver.getCurrentUrl());
                String title = driver.getTitle();
                System.out.println(title);
                JavascriptExecutor js = (JavascriptExecutor) driver;

                // Nothing here submits the form; the wait that follows is what notices that login
                // has been completed.
                if(username != null) {
                    driver.findElement(By.id("userId")).sendKeys(username);
                    driver.findElement(By.id("psw")).sendKeys(password);
                    driver.findElement(By.id("tanpan")).sendKeys(tan);
                }

                // Allows up to 300 seconds for the welcome title; past that, a timeout exception
                // ends the run and the browser is still quit.
                WebDriverWait wait = new WebDriverWait(driver, 300);
                wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
                System.out.println("Logged In");

                driver.get(Constants.URL_PAN_VERIFICATION);
                // IDs count written rows only, starting at 1, so a skipped value leaves no gap.
                AtomicInteger nextId = new AtomicInteger(1);
                while(iterator.hasNext()) {
                    String pan = iterator.next();
                    // The value goes in as a script argument rather than being joined into the
                    // script text.
                    js.executeScript("$('#pannumber').val(arguments[0])", pan);
                    js.executeScript("$('#frmType1').val('24Q')");
                    WebElement go = driver.findElement(By.id("clickGo1"));
                    go.click();
                    // The answer keeps the page's title, so it is read only once the clicked Go has gone
                    // with the page it was on. The browser may report the old button as no longer in the
                    // document rather than as stale, so any error counts as gone.
                    wait.until(d -> {
                        try {
                            go.isEnabled();
                            return false;
                        } catch (WebDriverException e) {
                            return true;
                        }
                    });
                    String status = driver.findElement(By.id("status")).getText();
                    String name = driver.findElement(By.id("name")).getText();
                    // A non-empty status is written with the trimmed name; an empty one is
                    // recorded as Invalid PAN with no name. Values from parseFile are never blank,
                    // so that second branch always writes a row.
                    if(status != null && status.length() > 0) {
                        panStatusWriter.writeNext(new String[]{String.valueOf(nextId.getAndIncrement()), pan, status, name.trim()});
                    }else {
                        if(StringUtils.isNotBlank(pan)) {
                            panStatusWriter.writeNext(new String[]{String.valueOf(nextId.getAndIncrement()), pan, "Invalid PAN", ""});
                        }
                    }
                }
                driver.findElement(By.linkText("Logout")).click();
            } finally {
                driver.quit();
            }
        }
    }

    /**
     * Opens the report in append mode and writes the ID, PAN, STATUS, NAME header at once. close
     * wraps an IOException in an unchecked exception, so it can end a try-with-resources block
     * without a checked close.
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
