/*
 * Drives a browser to find and open a correction request that matches an input file.
 * submitRequestFile parses the JSON file into a ConsoInputRoot and starts a maximized browser. It
 * fills the login form with the credentials held by the setters, waits for the welcome page, opens
 * the correction download page and runs the search. It then clicks the status cell of the first
 * table row whose year, quarter and form type equal the file's values. The same driver and input
 * then go to KYCFiller.fillKYC, so the setters need to run before submitRequestFile for their
 * values to be typed in.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
import com.example.traces.model.ConsoInputRoot;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class TrackCorrectionRequestController implements IController {

    /**
     * The credentials start as empty strings, so without the setters the login fields receive
     * empty input.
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

    @Override
    public void setType(String type) {

    }

    @Override
    public void submitRequestFile(String filePath) throws IOException {
        Gson gson = new Gson();

        ConsoInputRoot consoInputRoot;
        // try-with-resources closes the reader after Gson parses it; a missing file throws
        // IOException before any browser starts.
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            consoInputRoot = gson.fromJson(reader, ConsoInputRoot.class);
        }

        //Setup the Selenium Driver
        WebDriverManager.edgedriver().setup();
        EdgeOptions ops = new EdgeOptions();
        // Passes the browser flag that accepts remote debugging connections from any origin.
        ops.addArguments("--remote-allow-origins=*");

        WebDriver driver = new EdgeDriver(ops);
        // Each findElement below polls up to 60 seconds for its element before throwing, which
        // covers the page loads between steps.
        driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
        //maximize window
        driver.manage().window().maximize();

        //Open the TRACES Website
        driver.get(Constants.URL_LOGIN);

        //print url
        System.out.print(driver.getCurrentUrl());

        //get title
        String title = driver.getTitle();
        System.out.println(title);

        // The cast is needed so fillKYC can receive the same driver as a script executor.
        JavascriptExecutor js = (JavascriptExecutor) driver;

        //Fill Login details
        if (username != null) {
            driver.findElement(By.id("userId")).sendKeys(username);
            driver.findElement(By.id("psw")).sendKeys(password);
            driver.findElement(By.id("tanpan")).sendKeys(tan);
        }

        //Logging in - the driver will wait for upto 5 mins until the welcome page.
        WebDriverWait wait = new WebDriverWait(driver, 300);
        // Waits for an exact title match; if it doesn't appear within 300 seconds a timeout
        // exception ends the method here.
        wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));

        System.out.println("Logged In");

        //go to page
        driver.get(Constants.BASE_URL + "/app/ded/corrdownload.xhtml");

        driver.findElement(By.id("search3")).click();

        wait.until(ExpectedConditions.visibilityOfElementLocated(By.cssSelector("table[id='reqList']")));

        // Rows are read once, after the table is visible; index 0 is the header and is skipped.
        List<WebElement> elements = driver.findElements(By.cssSelector("#reqList tr"));
        for (int i = 0; i < elements.size(); i++) {
            // first row is the header
            if (i == 0)
                continue;
            WebElement element = elements.get(i);
            String financialYear = element.findElement(By.cssSelector("td[aria-describedby=\"reqList_finYr\"]")).getText();
            String quarter = element.findElement(By.cssSelector("td[aria-describedby=\"reqList_qrtr\"]")).getText();
            String formType = element.findElement(By.cssSelector("td[aria-describedby=\"reqList_frmType\"]")).getText();

            // Compares the short year form (fy "2020-2021" gives "2020-21"), the raw quarter label
            // and the form type, all exact and case-sensitive; break keeps only the first match,
            // and with no match nothing is clicked.
            if (consoInputRoot.getShortFY().equals(financialYear) && consoInputRoot.getQuarterString().equals(quarter) && consoInputRoot.getFormType().equals(formType)) {
                element.findElement(By.cssSelector("td[aria-describedby=\"reqList_status\"]")).click();
                break;
            }

        }

        // Runs whether or not a matching row was clicked.
        KYCFiller.fillKYC(consoInputRoot, driver, js);
    }
}
