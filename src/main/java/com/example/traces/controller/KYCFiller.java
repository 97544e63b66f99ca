/*
 * Fills and submits the normal KYC form on a portal page already open in the given driver, using
 * challan values and PAN rows from ConsoInputRoot.
 */
package com.example.traces.controller;

import com.example.traces.model.ConsoInputRoot;
import com.example.traces.model.ConsoPanDetail;

import java.util.List;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;

/**
 * Utility to fill KYC details in TRACES Portal
 */
public class KYCFiller {

	public static void fillKYC(ConsoInputRoot consoInputRoot, WebDriver driver, JavascriptExecutor js) {
		// Both clicks rely on the driver's implicit wait if the page is still loading.
		driver.findElement(By.id("search2")).click();
		driver.findElement(By.id("normalkyc")).click();

		js.executeScript("$('#token').val('" + consoInputRoot.getPrn() + "')");
		js.executeScript("$('#bsr').val('" + consoInputRoot.getBsrCode() + "')");
		js.executeScript("$('#dtoftaxdep').val('" + consoInputRoot.getChallanTenderDate() + "')");

		js.executeScript("$('#csn').val('" + consoInputRoot.getChallanSerialNo() + "')");
		js.executeScript("$('#chlnamt').val('" + consoInputRoot.getChallanAmount() + "')");
		js.executeScript("$('#cdrecnum').val('" + consoInputRoot.getCdRecordNo() + "')");

		List<ConsoPanDetail> consoPanDetails = consoInputRoot.getPanDetails();
		// Rows map to 1-based ids: entry 0 fills #pan1 and #amt1, and entry 1 fills #pan2 and
		// #amt2. A null list throws, and ids missing from the page match nothing, so jQuery sets
		// nothing.
		for (int i = 0; i < consoPanDetails.size(); i++) {
			ConsoPanDetail consoPanDetail = consoPanDetails.get(i);
			js.executeScript("$('#pan" + (i + 1) + "').val('" + consoPanDetail.getPan() + "')");
			js.executeScript("$('#amt" + (i + 1) + "').val('" + consoPanDetail.getAmount() + "')");
		}

		// Submits the form; callers then wait for the auth code element.
		driver.findElement(By.id("clickKYC")).click();
	}

}
