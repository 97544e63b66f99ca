/*
 * Requests a bulk Form 16A download on the TRACES portal through an Edge browser and saves the
 * confirmation text beside the input file. submitRequestFile reads a JSON file into ConsoInputRoot
 * and logs in with the credentials stored by the setters. It then picks the year, quarter and form
 * type and passes the KYC step through KYCFiller before reading the confirmation page. The setters
 * must run before submitRequestFile, which reads the fields, and setType is ignored. The browser
 * is quit whether the run succeeds or throws.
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

public class Form16AController implements IController {
	/**
	 * Empty by default; only a null passed to setUsername skips typing the three login fields.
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
	public void submitRequestFile(final String filePath) throws IOException {
		// Get the JSON Data
		Gson gson = new Gson();
		ConsoInputRoot consoInputRoot;
		// The JSON is parsed and the reader closed before any browser starts, so a missing or
		// malformed file fails without opening a window.
		try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
			consoInputRoot = gson.fromJson(reader, ConsoInputRoot.class);
		}
		// Configure EdgeDriver
		WebDriverManager.edgedriver().setup();
		EdgeOptions ops = new EdgeOptions();
		ops.addArguments("--remote-allow-origins=*");
		WebDriver driver = new EdgeDriver(ops);
		try {
			// Each findElement below retries for up to 60 seconds before failing, which also
			// absorbs page loads after clicks.
			driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
			driver.manage().window().maximize();
			driver.get(Constants.URL_LOGIN);

			// Printed without a newline, so the URL and the title share one console line.
			System.out.print(driver.getCurrentUrl());

			String title = driver.getTitle();
			System.out.println(title);

			JavascriptExecutor js = (JavascriptExecutor) driver;
			// The fields are only typed and never submitted here, so login has to be finished in
			// the open window while the welcome title wait below runs.
			if (username != null) {
				driver.findElement(By.id("userId")).sendKeys(username);
				driver.findElement(By.id("psw")).sendKeys(password);
				driver.findElement(By.id("tanpan")).sendKeys(tan);
			}

			// The timeout is 300 seconds; if the welcome title never appears, a TimeoutException
			// ends the run and the finally block closes the browser.
			WebDriverWait wait = new WebDriverWait(driver, 300);
			wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
			System.out.println("Logged In");

			// Bulk Form 16A auth and download

			driver.get(Constants.BASE_URL + "/app/ded/download16a.xhtml");

			// Only the text of fy before its first hyphen goes into the year box; a value with no
			// hyphen is used whole.
			js.executeScript("$('#bulkfinYr').val('" + consoInputRoot.getFy().split("-")[0] + "')");
			js.executeScript("$('#bulkquarter').val('" + consoInputRoot.getQuarter() + "')");
			js.executeScript("$('#bulkformType').val('" + consoInputRoot.getFormType() + "')");

			String requestTitle = driver.getTitle();
			driver.findElement(By.id("bulkGo")).click();
			// The click may return before the page Go leads to has loaded; it is read only once it has.
			wait.until(ExpectedConditions.not(ExpectedConditions.titleIs(requestTitle)));

			title = driver.getTitle();
			// When an authorised person page appears, its submit button is clicked to move on;
			// otherwise the flow goes straight to KYC.
			if (title.equalsIgnoreCase("Details of Authorised Person")) {
				driver.findElement(By.cssSelector("input[type=\"submit\"]")).click();
			}

			// Opens the normal KYC form, fills it from the same JSON data and submits it.
			KYCFiller.fillKYC(consoInputRoot, driver, js);

			// Once Auth code is available
			wait.until(ExpectedConditions.presenceOfElementLocated(By.id("authcode")));
			// The auth code element only shows that the page is ready; the text that is saved is
			// read from the confirmation page instead.
			driver.findElement(By.id("redirect")).click();

			wait.until(ExpectedConditions.titleIs("TRACES | Download Request Confirmation"));

			// The first h5 inside a .margintop20 element is what the output file holds.
			String authCode = driver.findElement(By.cssSelector(".margintop20 h5")).getText();

			// Logging out before the write means a failed write still leaves the portal session
			// closed.
			driver.findElement(By.linkText("Logout")).click();

			File file = new File(filePath);
			// The output goes beside the input file and overwrites any earlier response. A bare
			// file name is taken from the working folder.
			String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/Form16AResponse.txt";

			FileUtils.writeStringToFile(new File(outputFile), authCode);
		} finally {
			// Runs even when a step above throws, so no Edge window or driver process is left
			// open.
			driver.quit();
		}
	}

}
