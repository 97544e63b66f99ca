// Stand-in for the TRACES portal, which can't be reached from here. It serves, on loopback, the pages
// and servlets that the program drives (shared/PORTAL.md), from the data in stubs/portal.json, and
// keeps sessions and the requests it records in memory.
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import portal.PortalData.Account;
import portal.PortalData.Challan;
import portal.PortalData.Request;
import portal.PortalData.Statement;

/**
 * Start with mvn test-compile exec:java@portal (port 8090, or -Dportal.port=N), or from a test
 * through start().
 */
public class PortalServer {

    private static final String COOKIE = "JSESSIONID";
    private static final String LOGIN = "/app/login.xhtml";
    private static final String WELCOME = "/app/ded/welcome.xhtml";
    private static final String VALIDATION = "/app/ded/validation.xhtml";
    private static final String CORRECTION = "Correction Request";

    public final PortalData data;
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Handler> pages = new HashMap<>();
    private final Gson gson = new Gson();
    private final byte[] jquery;

    /** A signed-in person, and the request that waits for the validation step. */
    private static class Session {
        Account account;
        Pending pending;
    }

    /**
     * A request between its page and its confirmation: its type, the statements it may be for, and
     * the correction request it opens, if any. passed is the statement that the validation step
     * matched.
     */
    private static class Pending {
        final String type;
        final List<Statement> statements;
        final Request correction;
        Statement passed;

        Pending(String type, List<Statement> statements, Request correction) {
            this.type = type;
            this.statements = statements;
            this.correction = correction;
        }
    }

    private interface Handler {
        void handle(HttpExchange exchange, Session session, Map<String, String> params) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/portal.json"));
        System.out.println("Stand-in TRACES portal on http://localhost:" + portal.port());
    }

    /**
     * Starts serving at once. Port 0 takes a free port.
     */
    public PortalServer(int port, Path dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile), PortalData.class);
        Properties webjar = new Properties();
        try (InputStream in = resource("META-INF/maven/org.webjars/jquery/pom.properties")) {
            webjar.load(in);
        }
        try (InputStream in = resource("META-INF/resources/webjars/jquery/" + webjar.getProperty("version") + "/jquery.min.js")) {
            jquery = in.readAllBytes();
        }
        pages.put(WELCOME, (ex, s, p) -> html(ex, page("TRACES | Welcome Page", "<h3>Welcome " + esc(s.account.tan) + "</h3>", true)));
        pages.put("/app/logout.xhtml", this::logout);
        pages.put("/app/ded/panverify.xhtml", this::panVerify);
        requestPage("/app/ded/nsdlconsofile.xhtml", "NSDL Conso File", "finYr", "qrtr", "frmType", "download_conso", false);
        requestPage("/app/ded/justrepdwnld.xhtml", "Justification Report", "finYr", "qrtr", "frmType", "download_justReport", false);
        requestPage("/app/ded/download16a.xhtml", "Bulk Form 16A File", "bulkfinYr", "bulkquarter", "bulkformType", "bulkGo", true);
        requestPage("/app/ded/download27d.xhtml", "Form 27D", "bulkfinYr", "bulkquarter", null, "bulkGo", true);
        requestPage("/app/ded/download16c.xhtml", "TBR", "bulkfinYr", "bulkquarter", null, "bulkGo", true);
        requestPage("/app/ded/crrctnwelcome.xhtml", CORRECTION, "finYr", "qrtr", "frmType", "clickfilecorrn", false);
        pages.put(VALIDATION, this::validation);
        pages.put("/app/ded/confirmation.xhtml", this::confirmation);
        pages.put("/app/ded/filedownload.xhtml", this::fileDownload);
        pages.put("/app/srv/GetReqListServlet", (ex, s, p) -> json(ex, listPage(data.requests.stream()
                .filter(r -> r.tan.equals(s.account.tan)).sorted(Comparator.comparingLong((Request r) -> r.reqNo))
                .collect(Collectors.toList()), p, "desc".equals(p.get("sord")))));
        pages.put("/app/srv/DownloadServlet", this::downloadServlet);
        pages.put("/app/srv/file", this::file);
        pages.put("/app/ded/corrdownload.xhtml", this::corrections);
        pages.put("/app/ded/corrvalidation.xhtml", this::openCorrection);
        pages.put("/app/ded/197certiverfication.xhtml", (ex, s, p) -> html(ex, page("TRACES | 197 Certificate Verification",
                "<p>Verify lower deduction certificates.</p>", true)));
        pages.put("/app/ded/srv/CertiVerifyServlet", (ex, s, p) -> json(ex, listPage(data.certificates.stream()
                .filter(c -> c.get("deducteepan").getAsString().equals(p.get("deducteePan"))
                        && c.get("certino").getAsString().equals(p.get("certiNo"))
                        && c.get("finyear").getAsString().startsWith(p.get("financialYear") + "-"))
                .collect(Collectors.toList()), p, false)));
        pages.put("/app/ded/stmtstatus.xhtml", this::statementStatus);
        // Serves plain HTTP, and only on the loopback address, whereas the real portal is reached
        // over HTTPS on the public internet.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = PortalServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing " + name);
        }
        return in;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            Session session = sessions.get(sessionId(exchange.getRequestHeaders().getFirst("Cookie")));
            if (path.equals("/webjars/jquery.min.js")) {
                send(exchange, 200, "application/javascript", jquery);
            } else if (path.equals(LOGIN)) {
                login(exchange, params);
            } else if (session == null) {
                if (path.contains("/srv/")) {
                    send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                } else {
                    redirect(exchange, LOGIN);
                }
            } else if (pages.containsKey(path)) {
                synchronized (data) {
                    pages.get(path).handle(exchange, session, params);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // Sign-in and sign-out.

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            html(exchange, loginPage(""));
            return;
        }
        Account account = data.accounts.stream()
                .filter(a -> a.userId.equals(params.get("userId")) && a.password.equals(params.get("psw"))
                        && a.tan.equals(params.get("tanpan")))
                .findFirst().orElse(null);
        if (account == null) {
            html(exchange, loginPage("<p class=\"error\">Invalid User ID, Password or TAN.</p>"));
            return;
        }
        Session session = new Session();
        session.account = account;
        String id = UUID.randomUUID().toString();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
        redirect(exchange, WELCOME);
    }

    /**
     * With no error, the page submits itself once the three fields are filled and have stayed the
     * same for a second, standing in for the person who finishes the sign-in. After an error it
     * waits for the Login button.
     */
    private static String loginPage(String error) {
        String script = !error.isEmpty() ? "" : "<script>var last = '', since = 0;"
                + "setInterval(function () {"
                + " var now = [$('#userId').val(), $('#psw').val(), $('#tanpan').val()];"
                + " if (now.indexOf('') >= 0 || now.join('\\n') !== last) { last = now.join('\\n'); since = Date.now(); return; }"
                + " if (Date.now() - since >= 1000) { $('#login').submit(); }"
                + "}, 250);</script>";
        return page("TRACES | Login", error
                + "<form id=\"login\" method=\"post\" action=\"" + LOGIN + "\">"
                + "User ID <input id=\"userId\" name=\"userId\"> Password <input id=\"psw\" name=\"psw\" type=\"password\">"
                + " TAN <input id=\"tanpan\" name=\"tanpan\"> <button type=\"submit\">Login</button></form>" + script, false);
    }

    private void logout(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        sessions.values().remove(session);
        redirect(exchange, LOGIN);
    }

    // PAN verification.

    private void panVerify(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        String pan = params.getOrDefault("pannumber", "");
        String answer = "";
        if (exchange.getRequestMethod().equals("POST")) {
            PortalData.Pan known = data.pans.stream().filter(p -> p.pan.equals(pan)).findFirst().orElse(null);
            answer = "<p>Status <span id=\"status\">" + (known == null ? "" : esc(known.status)) + "</span>"
                    + " Name <span id=\"name\">" + (known == null ? "" : esc(known.name)) + "</span></p>";
        }
        html(exchange, page("TRACES | PAN Verification", "<form method=\"post\">"
                + "PAN <input id=\"pannumber\" name=\"pannumber\" value=\"" + esc(pan) + "\">"
                + " Form <input id=\"frmType1\" name=\"frmType1\"> <button type=\"submit\" id=\"clickGo1\">Go</button></form>"
                + answer, true));
    }

    // Requests: a request page, the validation step and the confirmation.

    /**
     * A page that asks for a request for one statement, by first year, quarter code (3 to 6 for Q1
     * to Q4) and, where the page has the field, form type. A bulk page first shows the authorised
     * person's details to an account whose data has them unconfirmed.
     */
    private void requestPage(String path, String type, String year, String quarter, String form, String button, boolean bulk) {
        pages.put(path, (exchange, session, params) -> {
            String error = "";
            if (exchange.getRequestMethod().equals("POST")) {
                List<Statement> statements = data.statements.stream()
                        .filter(s -> s.tan.equals(session.account.tan) && s.finYr.startsWith(params.get(year) + "-")
                                && s.qrtr.equals(quarterLabel(params.get(quarter)))
                                && (form == null || s.frmType.equals(params.get(form))))
                        .collect(Collectors.toList());
                if (!statements.isEmpty()) {
                    session.pending = new Pending(type, statements, null);
                    if (bulk && !session.account.authorisedPersonConfirmed) {
                        html(exchange, page("Details of Authorised Person", "<form action=\"" + VALIDATION + "\">"
                                + "<p>Confirm the details of the authorised person.</p><input type=\"submit\" value=\"Confirm\"></form>", true));
                    } else {
                        redirect(exchange, VALIDATION);
                    }
                    return;
                }
                error = "<p class=\"error\">No statement found for these details.</p>";
            }
            html(exchange, page("TRACES | " + type, error + "<form method=\"post\">" + input(year) + input(quarter)
                    + (form == null ? "" : input(form))
                    + (CORRECTION.equals(type) ? "<input type=\"hidden\" id=\"status\" name=\"status\">" : "")
                    + "<button type=\"submit\" id=\"" + button + "\">Go</button></form>", true));
        });
    }

    /**
     * The token must be the statement's PRN, the challan details those of one of its challans, and
     * each filled PAN and amount pair a deductee row of that challan.
     */
    private void validation(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        Pending pending = session.pending;
        if (pending == null) {
            redirect(exchange, WELCOME);
            return;
        }
        String error = "";
        if (exchange.getRequestMethod().equals("POST")) {
            pending.passed = pending.statements.stream().filter(s -> kycMatches(s, params)).findFirst().orElse(null);
            if (pending.passed != null) {
                if (pending.correction != null) {
                    pending.correction.validated = true;
                }
                html(exchange, page("TRACES | Validation Details", "<p>Validation code <span id=\"authcode\">"
                        + UUID.randomUUID().toString().substring(0, 8).toUpperCase() + "</span></p>"
                        + "<form action=\"/app/ded/confirmation.xhtml\"><button type=\"submit\" id=\"redirect\">Proceed</button></form>", true));
                return;
            }
            error = "<p class=\"error\">The details do not match the statement.</p>";
        }
        html(exchange, page("TRACES | Validation Details", error + "<form method=\"post\">"
                + "<input type=\"radio\" id=\"search2\" name=\"search\"> <input type=\"radio\" id=\"normalkyc\" name=\"kyc\">"
                + input("token") + input("bsr") + input("dtoftaxdep") + input("csn") + input("chlnamt") + input("cdrecnum")
                + input("pan1") + input("amt1") + input("pan2") + input("amt2") + input("pan3") + input("amt3")
                + "<button type=\"submit\" id=\"clickKYC\">Submit</button></form>", true));
    }

    private static boolean kycMatches(Statement statement, Map<String, String> f) {
        return statement.prn.equals(f.get("token")) && statement.challans.stream().anyMatch(c ->
                c.bsrCode.equals(f.get("bsr")) && c.depositDate.equals(f.get("dtoftaxdep"))
                        && c.serialNo.equals(f.get("csn")) && c.amount.equals(f.get("chlnamt"))
                        && c.cdRecordNo.equals(f.get("cdrecnum"))
                        && IntStream.rangeClosed(1, 3).allMatch(i -> f.getOrDefault("pan" + i, "").isEmpty()
                                || c.deductees.stream().anyMatch(d -> d.pan.equals(f.get("pan" + i)) && d.amount.equals(f.get("amt" + i)))));
    }

    /**
     * Records the request that passed the validation step, once, and shows its number. A
     * correction request opened from the list keeps its own.
     */
    private void confirmation(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        Pending pending = session.pending;
        if (pending == null || pending.passed == null) {
            redirect(exchange, WELCOME);
            return;
        }
        session.pending = null;
        Request request = pending.correction;
        if (request == null) {
            request = new Request();
            request.tan = session.account.tan;
            request.reqNo = Stream.concat(data.requests.stream(), data.corrections.stream()).mapToLong(r -> r.reqNo).max().orElse(0) + 1;
            request.reqDate = LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"));
            request.finYr = pending.passed.finYr;
            request.qrtr = pending.passed.qrtr;
            request.frmType = pending.passed.frmType;
            request.dntype = pending.type;
            // Here a download request is Available as soon as it is confirmed, whereas the real
            // portal makes the file available only after it has processed the request.
            request.status = CORRECTION.equals(pending.type) ? "Requested" : "Available";
            (CORRECTION.equals(pending.type) ? data.corrections : data.requests).add(request);
        }
        html(exchange, page("TRACES | Download Request Confirmation",
                "<div class=\"margintop20\"><h5>" + request.reqNo + "</h5></div>", true));
    }

    // Downloads: the request list, the servlets and the encrypted file.

    /** #search3 fills #requestTable from GetReqListServlet, as the portal's grid does. */
    private void fileDownload(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        html(exchange, page("TRACES | File Download", "<button type=\"button\" id=\"search3\">Search</button><div id=\"requests\"></div>"
                + "<script>$('#search3').click(function () {"
                + " $.getJSON('/app/srv/GetReqListServlet?rows=30&page=1&sidx=reqNo&sord=asc', function (list) {"
                + "  var table = $('<table id=\"requestTable\"><tr><th>Request</th><th>Type</th><th>Status</th></tr></table>');"
                + "  $.each(list.rows, function (i, row) {"
                + "   table.append($('<tr>').append($('<td>').text(row.reqNo), $('<td>').text(row.dntype), $('<td>').text(row.status)));"
                + "  });"
                + "  $('#requests').empty().append(table);"
                + " });"
                + "});</script>", true));
    }

    private void downloadServlet(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        Request request = available(session, params.get("reqNo"));
        json(exchange, request == null ? List.of() : List.of(Map.of("success", "http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/app/srv/file?reqNo=" + request.reqNo)));
    }

    /**
     * A zip whose entry, encrypted with the password TAN_reqNo, holds the requested file: the
     * statement's challans and deductee rows as text.
     */
    private void file(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        Request request = available(session, params.get("reqNo"));
        if (request == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder text = new StringBuilder(request.dntype + "\nTAN " + request.tan + " " + request.finYr + " "
                + request.qrtr + " " + request.frmType + "\n");
        statementsOf(request).forEach(s -> {
                    text.append("Token ").append(s.prn).append("\n");
                    for (Challan c : s.challans) {
                        text.append("Challan ").append(c.bsrCode).append(" ").append(c.depositDate).append(" ").append(c.serialNo)
                                .append(" ").append(c.amount).append(" ").append(c.cdRecordNo).append("\n");
                        c.deductees.forEach(d -> text.append("Deductee ").append(d.pan).append(" ").append(d.amount).append("\n"));
                    }
                });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, (request.tan + "_" + request.reqNo).toCharArray())) {
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            parameters.setFileNameInZip(request.reqNo + ".txt");
            zip.putNextEntry(parameters);
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /** The statements of a request's TAN, year, quarter and form. */
    private List<Statement> statementsOf(Request request) {
        return data.statements.stream().filter(s -> s.tan.equals(request.tan) && s.finYr.equals(request.finYr)
                && s.qrtr.equals(request.qrtr) && s.frmType.equals(request.frmType)).collect(Collectors.toList());
    }

    private Request available(Session session, String reqNo) {
        return data.requests.stream().filter(r -> r.tan.equals(session.account.tan) && String.valueOf(r.reqNo).equals(reqNo)
                && r.status.equals("Available")).findFirst().orElse(null);
    }

    // Correction requests: the list, and opening one at the validation step.

    private void corrections(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        StringBuilder rows = new StringBuilder("<tr><th>Financial Year</th><th>Quarter</th><th>Form</th><th>Status</th></tr>");
        for (Request r : data.corrections) {
            if (r.tan.equals(session.account.tan)) {
                rows.append("<tr>").append(cell("reqList_finYr", r.finYr)).append(cell("reqList_qrtr", r.qrtr))
                        .append(cell("reqList_frmType", r.frmType))
                        .append("<td aria-describedby=\"reqList_status\" onclick=\"location.href='/app/ded/corrvalidation.xhtml?reqNo=")
                        .append(r.reqNo).append("'\">").append(esc(r.status)).append("</td></tr>");
            }
        }
        html(exchange, page("TRACES | Track Correction Request", "<button type=\"button\" id=\"search3\">Search</button>"
                + "<table id=\"reqList\" style=\"display: none\">" + rows + "</table>"
                + "<script>$('#search3').click(function () { $('#reqList').show(); });</script>", true));
    }

    private void openCorrection(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        Request correction = data.corrections.stream().filter(r -> r.tan.equals(session.account.tan)
                && String.valueOf(r.reqNo).equals(params.get("reqNo"))).findFirst().orElse(null);
        if (correction == null) {
            redirect(exchange, "/app/ded/corrdownload.xhtml");
            return;
        }
        session.pending = new Pending(CORRECTION, statementsOf(correction), correction);
        redirect(exchange, VALIDATION);
    }

    // Statement status: the filed statements of the TAN for a first year, quarter code and form.

    private void statementStatus(HttpExchange exchange, Session session, Map<String, String> params) throws IOException {
        String table = "";
        if (params.containsKey("financialYear")) {
            StringBuilder rows = new StringBuilder("<tr><th>Token</th><th>Type</th><th>Year</th><th>Quarter</th><th>Form</th>"
                    + "<th>Filed</th><th>Status</th><th>Processed</th></tr>");
            for (JsonObject filed : data.filedStatements) {
                if (filed.get("tan").getAsString().equals(session.account.tan)
                        && filed.get("finyear").getAsString().startsWith(params.get("financialYear") + "-")
                        && filed.get("quarter").getAsString().equals(quarterLabel(params.get("quarter")))
                        && filed.get("formtype").getAsString().equals(params.get("formType"))) {
                    rows.append("<tr>");
                    for (String column : new String[] {"tokenno", "stmnttype", "finyear", "quarter", "formtype", "dtoffiling", "status", "dtofprcng"}) {
                        rows.append(cell("stmtFiledStatusTab_" + column, filed.get(column).getAsString()));
                    }
                    rows.append("</tr>");
                }
            }
            table = "<table id=\"stmtFiledStatusTab\">" + rows + "</table>";
        }
        html(exchange, page("TRACES | Statement Status", "<form>" + input("financialYear") + input("quarter") + input("formType")
                + "<button type=\"submit\" id=\"clickGo\">Go</button></form>" + table, true));
    }

    // Helpers.

    /**
     * One page of rows, as the portal's grids ask for them: rows a page, page, and the order by
     * request number.
     */
    private static Map<String, Object> listPage(List<?> all, Map<String, String> params, boolean descending) {
        List<?> rows = new ArrayList<>(all);
        if (descending) {
            Collections.reverse(rows);
        }
        int size = Math.max(1, Integer.parseInt(params.getOrDefault("rows", "10")));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        int from = Math.min(rows.size(), (page - 1) * size);
        return Map.of("totalpages", (rows.size() + size - 1) / size, "page", page, "rowCount", rows.size(),
                "rows", rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String cell(String column, String text) {
        return "<td aria-describedby=\"" + column + "\">" + esc(text) + "</td>";
    }

    /** Q1 to Q4 for the quarter codes 3 to 6. */
    private static String quarterLabel(String code) {
        return code != null && code.matches("[3-6]") ? "Q" + (Integer.parseInt(code) - 2) : "";
    }

    private static String input(String id) {
        return " " + id + " <input id=\"" + id + "\" name=\"" + id + "\">";
    }

    private static String page(String title, String body, boolean signedIn) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
                + "<script src=\"/webjars/jquery.min.js\"></script></head><body>"
                + (signedIn ? "<a href=\"/app/logout.xhtml\">Logout</a>" : "") + body + "</body></html>";
    }

    static String esc(String value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Reads the session from a Cookie header, including the program's own, which joins Selenium's
     * cookies as name=value; path=...; domain=... with ";".
     */
    private static String sessionId(String header) {
        if (header == null) {
            return "";
        }
        for (String part : header.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(COOKIE)) {
                return pair[1];
            }
        }
        return "";
    }

    /** The query and, for a form post, the body's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String source : new String[] {query, body}) {
            if (source == null || source.isEmpty()) {
                continue;
            }
            for (String pair : source.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim() : "");
            }
        }
        return params;
    }

    private static void html(HttpExchange exchange, String html) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void json(HttpExchange exchange, Object value) throws IOException {
        send(exchange, 200, "application/json", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(303, -1);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
