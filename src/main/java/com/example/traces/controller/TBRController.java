/*
 * Reads the same kind of JSON request, logs into the portal in an Edge browser, and submits a bulk
 * download request for the given year and quarter. It then passes an optional authorised-person
 * page and hands the request, driver and script executor to KYCFiller.fillKYC. The text shown on
 * the confirmation page is saved to TBRResponse.txt in the input's folder. Each step waits for a
 * title or element before acting, and the browser is quit in a finally block.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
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

public class TBRController implements IController {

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
            // completed, within 300 seconds.
            if(username != null) {
                driver.findElement(By.id("userId")).sendKeys(username);
                driver.findElement(By.id("psw")).sendKeys(password);
                driver.findElement(By.id("tanpan")).sendKeys(tan);
            }

            WebDriverWait wait = new WebDriverWait(driver, 300);
            wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
            System.out.println("Logged In");

            driver.get(Constants.BASE_URL + "/app/ded/download16c.xhtml");
            // Only the first year of the financial-year range is selected.
            js.executeScript("$('#bulkfinYr').val(arguments[0])", consoInputRoot.getFy().split("-")[0]);
            js.executeScript("$('#bulkquarter').val(arguments[0])", String.valueOf(consoInputRoot.getQuarter()));

            // Captured before the click so the wait below has the old title to compare against.
            String requestTitle = driver.getTitle();
            driver.findElement(By.id("bulkGo")).click();
            // The click may return before the page Go leads to has loaded; it is read only once it has.
            wait.until(ExpectedConditions.not(ExpectedConditions.titleIs(requestTitle)));

            title = driver.getTitle();
            // The title is compared ignoring case; only on that page is its submit button clicked,
            // otherwise the flow goes straight on.
            if(title.equalsIgnoreCase("Details of Authorised Person")){
                driver.findElement(By.cssSelector("input[type=\"submit\"]")).click();
            }
            KYCFiller.fillKYC(consoInputRoot, driver, js);

            // The redirect button is clicked only once an authcode element exists in the page.
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id("authcode")));
            driver.findElement(By.id("redirect")).click();

            wait.until(ExpectedConditions.titleIs("TRACES | Download Request Confirmation"));

            // Only the text of the first h5 under a .margintop20 element is kept.
            String authCode = driver.findElement(By.cssSelector(".margintop20 h5")).getText();

            // Logout
            driver.findElement(By.linkText("Logout")).click();

            // The output sits beside the input and replaces any earlier TBRResponse.txt. It is
            // written in the platform's default charset and only after logout, so an earlier
            // failure leaves no new file.
            File file = new File(filePath);
            String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/TBRResponse.txt";
            FileUtils.writeStringToFile(new File(outputFile), authCode);
        } finally {
            driver.quit();
        }
    }
}
