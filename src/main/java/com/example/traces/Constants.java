package com.example.traces;

/**
 * Portal pages held by name. Other pages are addressed inline in their controllers.
 */
public class Constants {
    // The portal's base address. Runs against another server set the traces.baseUrl system property.
    public static final String BASE_URL = System.getProperty("traces.baseUrl", "https://www.tdscpc.gov.in");

    public static final String URL_PAN_VERIFICATION = BASE_URL + "/app/ded/panverify.xhtml";
    public static final String URL_CONSO_REQ = BASE_URL + "/app/ded/nsdlconsofile.xhtml";
    public static final String URL_LOGIN = BASE_URL + "/app/login.xhtml";
    public static final String URL_197_DETAILS = BASE_URL + "/app/ded/197certiverfication.xhtml";
}
