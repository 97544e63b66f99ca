/*
 * Reads a JSON request holding financial year, quarter and form type, then logs into the portal in
 * an Edge browser through Selenium and queries the statement status page. Each table row is saved
 * as a StatementStatus in StatementResponse.json in the input's folder. The JSON is read before
 * the browser starts, so a bad input fails without opening it. Login waits for the welcome page
 * title and the query waits for the status table. The output is written only after logout, and the
 * browser is quit in a finally block either way.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
import com.example.traces.model.ConsoInputRoot;
import com.example.traces.model.StatementStatus;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class StatementController implements IController {

    /**
     * These start as empty strings, so without setter calls empty text is typed into the login
     * fields.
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

    @Override
    public void submitRequestFile(String filePath) throws IOException {
        // One Gson instance both parses the request and serialises the collected statuses.
        Gson gson = new Gson();
        ConsoInputRoot consoInputRoot;
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            consoInputRoot = gson.fromJson(reader, ConsoInputRoot.class);
        }

        // Initialize edge driver.
        WebDriverManager.edgedriver().setup();
        var ops = new EdgeOptions();
        ops.addArguments("--remote-allow-origins=*");
        WebDriver driver = new EdgeDriver(ops);
        try {
            driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);

            // Maximize window.
            driver.manage().window().maximize();

            // Navigate to TRACES site.
            driver.get(Constants.URL_LOGIN);
            System.out.print(driver.getCurrentUrl());
            String title = driver.getTitle();
            System.out.println(title);
            JavascriptExecutor js = (JavascriptExecutor) driver;

            // Nothing here submits the form; the wait below is what notices that login has been
            // completed.
            if(username != null) {
                driver.findElement(By.id("userId")).sendKeys(username);
                driver.findElement(By.id("psw")).sendKeys(password);
                driver.findElement(By.id("tanpan")).sendKeys(tan);
            }

            // Allows up to 300 seconds for the welcome title; past that, a timeout exception ends
            // the run and the finally block quits the browser.
            WebDriverWait wait = new WebDriverWait(driver, 300);
            wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
            System.out.println("Logged In");

            driver.get(Constants.BASE_URL + "/app/ded/stmtstatus.xhtml");
            // Only the first year of the financial-year range is selected.
            js.executeScript("$('#financialYear').val(arguments[0])", consoInputRoot.getFy().split("-")[0]);
            // String.valueOf makes the quarter and form type text whatever their declared types,
            // so a quarter of 3 sets the option value 3.
            js.executeScript("$('#quarter').val(arguments[0])", String.valueOf(consoInputRoot.getQuarter()));
            js.executeScript("$('#formType').val(arguments[0])", String.valueOf(consoInputRoot.getFormType()));

            driver.findElement(By.id("clickGo")).click();
            // Rows are read only once the table is visible; if it never shows within 300 seconds,
            // the run ends in a timeout and no file is written.
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("stmtFiledStatusTab")));

            // Cells are found by their aria-describedby column names, so the column order on the
            // page does not affect which field gets which value.
            List<WebElement> elements = driver.findElements(By.cssSelector("#stmtFiledStatusTab tr"));
            List<StatementStatus> statements = new ArrayList<>();

            for(int i = 0;i < elements.size(); i++) {
                // The first matched row is skipped. Every other row must hold all eight cells,
                // since a missing cell makes findElement throw after its 60-second implicit wait.
                // With no rows past the first, the list stays empty and the file holds [].
                if(i == 0) {
                    continue;
                }
                WebElement element = elements.get(i);
                String tokenNo = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_tokenno\"]")).getText();
                String statementType = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_stmnttype\"]")).getText();
                String fy = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_finyear\"]")).getText();
                String quarter = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_quarter\"]")).getText();
                String formType = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_formtype\"]")).getText();
                String dateOfFiling = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_dtoffiling\"]")).getText();
                String status = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_status\"]")).getText();
                String statusAsOnDate = element.findElement(By.cssSelector("td[aria-describedby=\"stmtFiledStatusTab_dtofprcng\"]")).getText();

                StatementStatus statementStatus = new StatementStatus();
                statementStatus.setToken(tokenNo);
                statementStatus.setStatementType(statementType);
                statementStatus.setFinancialYear(fy);
                statementStatus.setQuarter(quarter);
                statementStatus.setFormType(formType);
                statementStatus.setDateOfFiling(dateOfFiling);
                statementStatus.setStatus(status);
                statementStatus.setStatusAsOnDate(statusAsOnDate);
                statements.add(statementStatus);
            }
            // Logout
            driver.findElement(By.linkText("Logout")).click();

            // The output sits beside the input and replaces any earlier StatementResponse.json. It
            // is written in the platform's default charset, and any failure before this point
            // leaves an earlier file untouched.
            File file = new File(filePath);
            String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/StatementResponse.json";
            FileUtils.writeStringToFile(new File(outputFile), gson.toJson(statements));
        } finally {
            driver.quit();
        }
    }
}
