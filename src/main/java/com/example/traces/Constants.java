package com.example.traces;

/**
 * Portal pages visited after login. Some controllers use inline page addresses instead of these.
 */
public class Constants {
    public static final String URL_PAN_VERIFICATION = "https://www.tdscpc.gov.in/app/ded/panverify.xhtml";
    public static final String URL_CONSO_REQ = "https://www.tdscpc.gov.in/app/ded/nsdlconsofile.xhtml";
    public static final String URL_LOGIN = "https://www.tdscpc.gov.in/app/login.xhtml";
    public static final String URL_197_DETAILS = "https://www.tdscpc.gov.in/app/ded/197certiverfication.xhtml";
}
