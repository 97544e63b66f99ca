/*
 * Submits a correction request on the portal through one browser session, following the conso
 * request's steps on a different page. submitRequestFile reads year, quarter and form type from a
 * JSON input and waits for the login to reach the welcome page. It then fills the correction form
 * with a fixed status, runs KYCFiller.fillKYC and writes the confirmation text to
 * CorrectionRequestResponse.txt beside the input. The setters must be called before
 * submitRequestFile.
 */
package com.example.traces.controller;

import static com.example.traces.Constants.BASE_URL;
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

public class CorrectionRequestController implements IController {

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

    @Override
    public void setType(String type) {

    }

    public void submitRequestFile(String filePath) throws IOException {
        Gson gson = new Gson();
        ConsoInputRoot consoInputRoot;
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            consoInputRoot = gson.fromJson(reader, ConsoInputRoot.class);
        }
        WebDriverManager.edgedriver().setup();
        EdgeOptions ops = new EdgeOptions();
        ops.addArguments("--remote-allow-origins=*");
        WebDriver driver = new EdgeDriver(ops);
        try {
            driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
            driver.manage().window().maximize();
            driver.get(URL_LOGIN);

            System.out.print(driver.getCurrentUrl());
            String title = driver.getTitle();
            System.out.println(title);

            JavascriptExecutor js = (JavascriptExecutor)driver;

            // The login fields are filled but not submitted; the title wait below holds until the
            // welcome page appears or 300 seconds pass.
            if (username != null) {
                driver.findElement(By.id("userId")).sendKeys(username);
                driver.findElement(By.id("psw")).sendKeys(password);
                driver.findElement(By.id("tanpan")).sendKeys(tan);
            }
            WebDriverWait wait = new WebDriverWait(driver, 300);
            wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
            System.out.println("Logged In");

            driver.get(BASE_URL + "/app/ded/crrctnwelcome.xhtml");

            // Only the part of fy before the first hyphen is sent as the year, e.g. 2023-24
            // becomes 2023.
            js.executeScript("$('#finYr').val('" + consoInputRoot.getFy().split("-")[0] + "')");
            js.executeScript("$('#qrtr').val('" + consoInputRoot.getQuarter() + "')");
            js.executeScript("$('#frmType').val('" + consoInputRoot.getFormType() + "')");
            // The status is set to 1 on every request; no input field controls it.
            js.executeScript("$('#status').val('1')");
            driver.findElement(By.id("clickfilecorrn")).click();
            // KYC filling starts straight after the click, with no title wait; element lookups
            // through driver still poll for up to 60 seconds.
            KYCFiller.fillKYC(consoInputRoot, driver, js);

            // The authcode element marks the KYC step as done before the redirect leads to the
            // confirmation page.
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id("authcode")));
            driver.findElement(By.id("redirect")).click();
            wait.until(ExpectedConditions.titleIs("TRACES | Download Request Confirmation"));
            String authCode = driver.findElement(By.cssSelector(".margintop20 h5")).getText();
            // Logout comes before the write; the finally block quits the browser whether or not a
            // step threw.
            driver.findElement(By.linkText("Logout")).click();

            File file = new File(filePath);
            // A bare file name is taken from the working folder. The response file is overwritten on
            // each run.
            String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath()+"/CorrectionRequestResponse.txt";
            FileUtils.writeStringToFile(new File(outputFile), authCode);
        } finally {
            driver.quit();
        }
    }

}
