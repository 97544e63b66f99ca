/*
 * Submits a conso file request on the portal through one browser session. submitRequestFile reads
 * year, quarter and form type from a JSON input file, fills the login fields and waits for the
 * welcome page. It then fills the request form, hands the validation page to KYCFiller.fillKYC and
 * writes the text shown on the confirmation page beside the input file. The setters must be called
 * before submitRequestFile; the fields start as empty strings.
 */
package com.example.traces.controller;

import static com.example.traces.Constants.URL_CONSO_REQ;
import static com.example.traces.Constants.URL_LOGIN;

import com.example.traces.model.ConsoInputRoot;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class ConsoRequestController implements IController {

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

    /**
     * The type is required by IController and plays no part in this request.
     */
    @Override
    public void setType(String type) {

    }

    public void submitRequestFile(String filePath) throws IOException {
        Gson gson = new Gson();
        ConsoInputRoot consoInputRoot;
        // The input is parsed and its file closed before any browser starts, so a missing or
        // malformed file fails without opening one.
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            consoInputRoot = gson.fromJson(reader, ConsoInputRoot.class);
        }
        WebDriverManager.edgedriver().setup();
        EdgeOptions ops = new EdgeOptions();
        ops.addArguments("--remote-allow-origins=*");
        WebDriver driver = new EdgeDriver(ops);
        try {
            // Every findElement call below polls for up to 60 seconds for its element before
            // throwing.
            driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
            driver.manage().window().maximize();
            driver.get(URL_LOGIN);

            System.out.print(driver.getCurrentUrl());
            String title = driver.getTitle();
            System.out.println(title);

            JavascriptExecutor js = (JavascriptExecutor)driver;

            // The code fills but never submits the login form; the wait below passes only when the
            // page title becomes the welcome title, and it throws TimeoutException after 300
            // seconds.
            if (username != null) {
                driver.findElement(By.id("userId")).sendKeys(username);
                driver.findElement(By.id("psw")).sendKeys(password);
                driver.findElement(By.id("tanpan")).sendKeys(tan);
            }
            WebDriverWait wait = new WebDriverWait(driver, 300);
            wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
            System.out.println("Logged In");

            driver.get(URL_CONSO_REQ);

            // The selects are set by jQuery in the page; the year sent is the part of fy before
            // the first hyphen, e.g. 2023-24 gives 2023.
            js.executeScript("$('#finYr').val('" + consoInputRoot.getFy().split("-")[0] + "')");
            js.executeScript("$('#qrtr').val('" + consoInputRoot.getQuarter() + "')");
            js.executeScript("$('#frmType').val('" + consoInputRoot.getFormType() + "')");
            driver.findElement(By.id("download_conso")).click();
            wait.until(ExpectedConditions.titleIs("TRACES | Validation Details"));

            KYCFiller.fillKYC(consoInputRoot, driver, js);
            // The authcode element appearing shows that the KYC step finished; the redirect click
            // then reaches the confirmation page whose heading text is saved.
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id("authcode")));
            driver.findElement(By.id("redirect")).click();
            wait.until(ExpectedConditions.titleIs("TRACES | Download Request Confirmation"));
            String authCode = driver.findElement(By.cssSelector(".margintop20 h5")).getText();
            driver.findElement(By.linkText("Logout")).click();
            File file = new File(filePath);
            // A bare file name is taken from the working folder. ConsoRequestResponse.txt in the
            // input's folder is overwritten on each run.
            String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath()+"/ConsoRequestResponse.txt";
            FileUtils.writeStringToFile(new File(outputFile), authCode);
        } finally {
            // quit in this finally block closes the browser even when a wait times out or an
            // element is missing.
            driver.quit();
        }
    }

}
