/*
 * Downloads a finished request file from the portal and unpacks it. submitRequestFile logs in
 * through a browser and opens the file download page. It then reuses the browser's cookies for
 * direct HTTP calls: it lists requests and passes to downloadFile the first row that matches the
 * JSON input, the set type and Available status. downloadFile asks the download servlet for a
 * link, saves the file as a zip beside the input and has extractFile unpack it with a password
 * built from tan and the request number. setType and setOutFileName must be called before
 * submitRequestFile.
 */
package com.example.traces.controller;

import static com.example.traces.Constants.BASE_URL;
import static com.example.traces.Constants.URL_LOGIN;

import com.example.traces.BinaryFileWriter;
import com.example.traces.model.DownloadInputRoot;
import com.example.traces.model.DownloadResponse;
import com.example.traces.model.DownloadResponseItem;
import com.example.traces.model.SuccessValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import io.github.bonigarcia.wdm.WebDriverManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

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

public class DownloadsController implements IController {

    private String username = "";
    private String password = "";
    private String tan = "";
    /**
     * Only JUSTIFY, 16A and CONSO map to a label in getDescription; any other value maps to null,
     * which no non-null label equals, so the search ends in File not found.
     */
    private String downloadType = "";
    /**
     * When left unset, string concatenation turns it into null, which gives null.zip and a folder
     * named null.
     */
    private String outputFileName;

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
        this.downloadType = type;
    }

    public void submitRequestFile(String filePath) throws IOException {
        Gson gson = new Gson();
        DownloadInputRoot downloadInputRoot;
        try (JsonReader reader = new JsonReader(new FileReader(filePath))) {
            downloadInputRoot = gson.fromJson(reader, DownloadInputRoot.class);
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

            if (username != null) {
                driver.findElement(By.id("userId")).sendKeys(username);
                driver.findElement(By.id("psw")).sendKeys(password);
                driver.findElement(By.id("tanpan")).sendKeys(tan);
            }
            WebDriverWait wait = new WebDriverWait(driver, 300);
            wait.until(ExpectedConditions.titleIs("TRACES | Welcome Page"));
            System.out.println("Logged In");
            driver.get(BASE_URL + "/app/ded/filedownload.xhtml");
            wait.until(ExpectedConditions.titleIs("TRACES | File Download"));
            // Cookies are read only after the request table appears, so they come from the
            // logged-in page session used by the HTTP calls below.
            driver.findElement(By.id("search3")).click();
            wait.until(ExpectedConditions.presenceOfElementLocated(By.id("requestTable")));
            Set<Cookie> cookiesList = driver.manage().getCookies();
            System.out.println(cookiesList.size() + " cookies");

            // The toString form of each cookie is joined with semicolons into one value that is
            // sent as the cookie header.
            String cookies = StringUtils.join(cookiesList, ";");

            OkHttpClient client = new OkHttpClient();
            try {
                // Only the first page of 30 requests, ordered by reqNo ascending, is fetched, so a
                // match beyond those 30 is not found.
                String url = BASE_URL + "/app/srv/GetReqListServlet?reqtype=0&_search=false&rows=30&page=1&sidx=reqNo&sord=asc";
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("cookie", cookies)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    // With a null body no search runs and no exception is thrown; the method ends
                    // after logout.
                    if (response.body() != null) {
                        DownloadResponse result = gson.fromJson(response.body().string(), DownloadResponse.class);
                        List<DownloadResponseItem> rows = result.getRows();
                        boolean fileFound = false;
                        for (DownloadResponseItem row: rows) {

                            // All five conditions must hold, and the first matching row wins.
                            // Unlike the request controllers, fy is compared whole rather than cut
                            // at the hyphen, and CONSO needs the label NSDL Conso File.
                            if (row.getFinYr().equals(downloadInputRoot.getFy())
                            && row.getQrtr().equals(downloadInputRoot.getQuarter())
                            && row.getFrmType().equals(downloadInputRoot.getFormType())
                            && row.getDntype().equals(getDescription(downloadType))
                            && row.getStatus().equals("Available")) {
                                fileFound = true;
                                downloadFile(row.getReqNo(), cookies, filePath);
                                break;
                            }
                        }
                        if (!fileFound) {
                            // This exception leaves the method once the finally blocks have logged
                            // out and closed the browser.
                            throw new RuntimeException("File not found");
                        }
                    }
                }
            } finally {
                // This inner finally logs out even when no file matches or the download fails,
                // before the outer finally quits the browser.
                driver.findElement(By.linkText("Logout")).click();
            }
        } finally {
            driver.quit();
        }

    }

    /**
     * The file is fetched in two steps: a POST of reqNo to the download servlet returns a link,
     * then a GET with the same cookies fetches the zip itself.
     */
    private void downloadFile(Long reqNo, String cookies, String filePath) throws IOException {

        System.out.println(reqNo);

        OkHttpClient client = new OkHttpClient();
        Gson gson = new Gson();

        String url = BASE_URL + "/app/srv/DownloadServlet";

        RequestBody formBody = new FormBody.Builder()
                .add("reqNo", String.valueOf(reqNo))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("cookie", cookies)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();

        try (Response response = client.newCall(request).execute()) {
            if (response.body() != null) {
                // The reply is read as a JSON array; only the success value of the first element
                // is used, and an empty array throws IndexOutOfBoundsException.
                List<SuccessValue> result = gson.fromJson(response.body().string(), new TypeToken<List<SuccessValue>>() {}.getType());
                String successUrl = result.get(0).getSuccess();

                System.out.println(successUrl);

                final Request fileRequest = new Request.Builder()
                        .url(successUrl)
                        .get()
                        .addHeader("cookie", cookies)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .build();

                try (Response resp = client.newCall(fileRequest).execute()) {

                    var responseBody = resp.body();
                    if (responseBody == null) {
                        throw new IllegalStateException("Response doesn't contain a file");
                    }

                    // A missing Content-Length header falls back to 1; a non-numeric value throws
                    // NumberFormatException.
                    final double length = Double.parseDouble(Objects.requireNonNull(resp.header("Content-Length", "1")));

                    File file = new File(filePath);
                    // For example, input /data/in.json with output name result saves
                    // /data/result.zip, replacing any earlier file.
                    String outputFile = file.getAbsoluteFile().getParentFile().getAbsolutePath()+"/"+outputFileName+".zip";

                    // The writer closes the file before extraction, so the zip is complete on disk
                    // when it is opened.
                    try (final BinaryFileWriter binaryFileWriter = new BinaryFileWriter(Files.newOutputStream(new File(outputFile).toPath()))) {
                        binaryFileWriter.write(responseBody.byteStream(), length);
                    }
                    // The zip password is tan, an underscore and the request number, e.g. tan T1
                    // and reqNo 987 give T1_987.
                    extractFile(new File(outputFile), outputFileName, tan.concat("_").concat(String.valueOf(reqNo)));
                }
            }
        }
    }

    /**
     * Unpacks every entry into a folder named outputFileName beside the zip; zip4j reports a wrong
     * password as ZipException.
     */
    private void extractFile(File file, String outputFileName, String password) throws ZipException {
        ZipFile zipFile = new ZipFile(file, password.toCharArray());

        zipFile.extractAll(file.getParent() + "/" + outputFileName);
    }

    /**
     * Maps a command name to the download-type label that is compared against each listed row.
     */
    private String getDescription(String type) {
        switch (type) {
            case "JUSTIFY": {
                return "Justification Report";
            }
            case "16A": {
                return "Bulk Form 16A File";
            }
            case "CONSO": {
                return "NSDL Conso File";
            }
            default:
                return null;
        }
    }

    public void setOutFileName(String filename) {
        this.outputFileName = filename;
    }

}
