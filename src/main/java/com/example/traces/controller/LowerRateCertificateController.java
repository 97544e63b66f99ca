/*
 * Looks up lower rate certificate details for PAN and certificate number pairs read from a CSV and
 * writes the results to LowerRateCertDetails.csv beside that file. submitRequestFile parses the
 * whole CSV first, logs in through Edge, opens the certificate details page and copies the
 * browser's cookies into an OkHttp request header. Each pair is then posted to CertiVerifyServlet,
 * and every record in the JSON reply becomes one CSV line. setFinancialYear and the credential
 * setters must run before submitRequestFile, because the URL and the login read them.
 */
package com.example.traces.controller;

import com.example.traces.Constants;
import com.example.traces.model.CertiVerifyRecord;
import com.example.traces.model.CertiVerifyResponse;
import com.google.gson.Gson;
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
import java.net.CookieManager;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class LowerRateCertificateController implements IController {
	private String path;
	private String financialYear;
	CookieManager manager;
	private String username = "";
	private String password = "";
	private String tan = "";
	private String certNo = "";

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
	
	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	@Override
	public void submitRequestFile(final String filePath) throws IOException {

		// All input rows are read into memory up front; a CSV error surfaces here as a
		// RuntimeException before any browser starts.
		Iterator<Data197Input> iterator = parseFile(filePath);

		File file = new File(filePath);
		// The output goes beside the input file and is overwritten each run. A bare file name is
		// taken from the working folder.
		String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath() + "/LowerRateCertDetails.csv";

		WebDriverManager.edgedriver().setup();
		EdgeOptions ops = new EdgeOptions();
		ops.addArguments("--remote-allow-origins=*");
		WebDriver driver = new EdgeDriver(ops);
		try {
			driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
			driver.manage().window().maximize();
			driver.get(Constants.URL_LOGIN);

			System.out.print(driver.getCurrentUrl());

			String title = driver.getTitle();
			System.out.println(title);
			JavascriptExecutor js = (JavascriptExecutor) driver;

			// This only fills the login form; the login is finished in the window within the 300
			// second welcome wait, which throws on timeout.
			if (username != null) {
				driver.findElement(By.id("userId")).sendKeys(username);
				driver.findElement(By.id("psw")).sendKeys(password);
				driver.findElement(By.id("tanpan")).sendKeys(tan);
			}

			WebDriverWait wait = new WebDriverWait(driver, 300);
			wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));

			System.out.println("Logged In");

			// Cookies are read only after login and this page load, while the browser still holds
			// the session.
			driver.get(Constants.URL_197_DETAILS);

			Set<Cookie> cookiesList = driver.manage().getCookies();

			System.out.println(cookiesList);
			// Joins each Cookie's toString form with ";" into one header value that is reused for
			// every request.
			String cookies = StringUtils.join(cookiesList, ";");

			// One client serves every lookup while the driver stays open and logged in.
			final OkHttpClient client = new OkHttpClient();

			try (CertificateDetailWriter certificateDetailWriter = new CertificateDetailWriter(outputFile)) {
				while (iterator.hasNext()) {
					final Data197Input dataInput = iterator.next();
					// The fixed paging fields rows=10 and page=1 go with every call; no later page
					// is requested.
					RequestBody formBody = new FormBody.Builder().add("rows", "10").add("page", "1").build();

					// PAN and certificate number come straight from the CSV row, and financialYear
					// is the value kept by setFinancialYear, so that setter must have run first.
					String url = Constants.BASE_URL + "/app/ded/srv/CertiVerifyServlet?deducteePan="
							+ dataInput.getPan() + "&financialYear=" 
							+ financialYear + "&certiNo="
							+ dataInput.getCertNo() + "&reqType=1";

					Request request = new Request.Builder().url(url).post(formBody).addHeader("cookie", cookies)
							.addHeader("Content-Type", "application/x-www-form-urlencoded").build();

					// try-with-resources closes each response, including the ones that are
					// skipped.
					try (Response response = client.newCall(request).execute()) {

						// A reply outside the 2xx range skips that pair silently, and nothing is
						// written for it.
						if (!response.isSuccessful())

							continue;

						Gson gson = new Gson();
						if (response.body() != null) {
							CertiVerifyResponse result = gson.fromJson(response.body().string(), CertiVerifyResponse.class);

							List<CertiVerifyRecord> rows = result.getRows();

							// Each returned record becomes one output line, and an empty rows list
							// writes nothing.
							for (CertiVerifyRecord row : rows) {
								// The 15 values follow the header order written by
								// CertificateDetailWriter column for column; the deductee name is
								// trimmed.
								String[] data = new String[] { String.valueOf(row.getSerialno()), row.getCertino(),
										row.getFinyear(), row.getDeducteepan(), row.getDedname().trim(), row.getValidfrm(),
										row.getCncldate(), row.getValidto(), row.getSeccode(), row.getNatofpayment(),
										String.valueOf(row.getRateoftds()), String.valueOf(row.getCertilimit()),
										String.valueOf(row.getAmtconsume()), row.getIssuedate(),
										String.valueOf(row.getCertid()) };

								certificateDetailWriter.writeNext(data);
							}
						}
					}

				}
			} finally {
				// Any failure stops the remaining lookups. The writer is closed first, so rows
				// already written are kept.
				driver.findElement(By.linkText("Logout")).click();
			}
		} finally {
			// Quits Edge last, after the logout attempt, whether or not the lookups succeeded.
			driver.quit();
		}
	}
	
	/**
	 * Keeps only the text before the first hyphen for the servlet query; a value with no hyphen is
	 * kept whole, and null throws.
	 */
	public void setFinancialYear(String financialYear)
	{
		this.financialYear = financialYear.split("-")[0];
	}

	/**
	 * Skips the first line as a header and drops rows whose first cell is blank; each kept row
	 * needs at least two cells, with the PAN first and the certificate number second.
	 */
	private Iterator<Data197Input> parseFile(String path) {

		List<Data197Input> records = new LinkedList<>();
		try (CSVReader csvReader = new CSVReaderBuilder(new FileReader(path)).withSkipLines(1).build()) {
			String[] values = null;
			while ((values = csvReader.readNext()) != null) {
				if (StringUtils.isBlank(values[0]))
					continue;
				records.add(new Data197Input(values[0], values[1]));
			}
		} catch (CsvException | IOException e) {
			// These errors escape submitRequestFile before the browser starts.
			throw new RuntimeException(e);
		}

		// The list is fully built, so the file is already closed when the lookups start.
		return records.iterator();
	}

	public void setFilePath(String path) {
		this.path = path;
	}

	/**
	 * Wraps the output CSVWriter so it can sit in try-with-resources; the constructor writes the
	 * header row at once and replaces any earlier file at that path.
	 */
	private static class CertificateDetailWriter implements Closeable {

		private final CSVWriter writer;

		public CertificateDetailWriter(String path) throws IOException {
			writer = new CSVWriter(new FileWriter(path));
			String[] columns = new String[] { "SNo", "Certificate Number", "Financial Year", "Deductee PAN",
					"Deductee Name", "Valid From", "Cancel Date", "Valid To", "Section Code", "Payment Nature", "Rate",
					"Certificate Limit", "Amount Consumed", "Date of Issue", "Certificate ID" };
			writer.writeNext(columns);
		}

		/**
		 * An IOException from closing is rethrown unchecked, because this override declares no
		 * checked exception.
		 */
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

	/**
	 * One input CSV row, holding the PAN and the certificate number in that column order.
	 */
	static class Data197Input {
		private String pan;
		private String certNo;

		public Data197Input() {

		}

		public Data197Input(String pan, String certNo) {
			this.pan = pan;
			this.certNo = certNo;
		}

		public String getPan() {
			return pan;
		}

		public String getCertNo() {
			return certNo;
		}

		public void setPan(String pan) {
			this.pan = pan;
		}

		public void setCertNo(String certNo) {
			this.certNo = certNo;
		}

	}
}
