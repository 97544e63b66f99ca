// Stand-in for the TRACES portal: the data it serves, read by Gson from stubs/portal.json.
package portal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Years are kept in the short form, such as 2023-24, and quarters as labels, Q1 to Q4.
 */
public class PortalData {
    public List<Account> accounts = new ArrayList<>();
    public List<Pan> pans = new ArrayList<>();
    public List<Statement> statements = new ArrayList<>();
    /** Download requests, listed by GetReqListServlet. */
    public List<Request> requests = new ArrayList<>();
    /** Correction requests, listed in table#reqList. */
    public List<Request> corrections = new ArrayList<>();
    /** Lower-rate certificates, each with the fields of the program's CertiVerifyRecord. */
    public List<JsonObject> certificates = new ArrayList<>();
    /** Filed statements, each with a tan and the cells of table #stmtFiledStatusTab. */
    public List<JsonObject> filedStatements = new ArrayList<>();

    public static class Account {
        public String userId;
        public String password;
        public String tan;
        public boolean authorisedPersonConfirmed;
    }

    public static class Pan {
        public String pan;
        public String name;
        public String status;
    }

    public static class Statement {
        public String tan;
        public String finYr;
        public String qrtr;
        public String frmType;
        public String prn;
        public List<Challan> challans = new ArrayList<>();
    }

    public static class Challan {
        public String bsrCode;
        public String depositDate;
        public String serialNo;
        public String amount;
        public String cdRecordNo;
        public List<Deductee> deductees = new ArrayList<>();
    }

    public static class Deductee {
        public String pan;
        public String amount;
    }

    /**
     * A download or correction request. validated is set once a correction request passes the
     * validation step.
     */
    public static class Request {
        public String tan;
        public long reqNo;
        public String reqDate;
        public String finYr;
        public String qrtr;
        public String frmType;
        public String dntype;
        public String status;
        public String remarks = "";
        public boolean validated;
    }
}
