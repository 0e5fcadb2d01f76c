/*
 * Stand-in for the app's web service (https://mobile-topup.example/WebServiceses/, the *.asmx
 * endpoints that Common.COMMON_URL names) and for the plan provider
 * (https://www.planprovider.example/RechargePlan.asmx/GetRechargePlan1), neither of which can be
 * had here. Plain JDK: an HTTPS server on 127.0.0.1:443; the JVM's hosts file points both host
 * names here. Each answer is computed from the request and the server's own state, seeded from
 * stubs/server/stand-in-data.txt; the app reads JSON arrays with the field names used below.
 *
 * Run alone: java -cp target/test-classes stub.StandInServer [data file] [PKCS12 key store]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final String DATA = "stubs/server/stand-in-data.txt";
    public static final String KEY_STORE = "target/stub.p12";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DOC = DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm:ss a", Locale.ENGLISH);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
    static final String[] PLAN_GROUPS = {"Topup", "TwoG", "ThreeG", "Local", "STD", "ISD", "Other"};

    public static class User {
        public String id, password, type, name, mobile, email, parent;
        public double balance;
        public String deviceId;

        String regid() {
            return "RG-" + id;
        }

        String rechargeId() {
            return "RC-" + id;
        }
    }

    /** One line of the user's fund ledger: Topup (recharges), Debit, Credit or Refund. */
    static class Entry {
        String user, type, remarks, other;
        double credit, debit, balance;
        LocalDateTime when;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    final List<String[]> operators = new ArrayList<>();   // service, name, code
    final List<String[]> prefixes = new ArrayList<>();    // prefix, operator code, circle
    final List<String[]> plans = new ArrayList<>();       // code, circle, group, amount, validity, talktime, description
    final List<String> notifications = new ArrayList<>();
    final List<String[]> tickets = new ArrayList<>();     // user, no, date, mobile, amount, status
    final List<String[]> payments = new ArrayList<>();    // user, date, mode, bank, amount, transno, status
    final List<String[]> recharges = new ArrayList<>();   // user, opcode, amount, mobile, when, status, sn, previous balance
    final List<Entry> ledger = new ArrayList<>();
    public String mailFrom, mailPassword;
    int nextSn = 1001, nextUser = 1;

    private HttpsServer server;

    public static StandInServer start(String dataFile, String keyStore) throws Exception {
        StandInServer stand = new StandInServer();
        stand.load(dataFile);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        stand.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        stand.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        stand.server.createContext("/", stand::handle);
        stand.server.setExecutor(Executors.newCachedThreadPool());
        stand.server.start();
        return stand;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : DATA, args.length > 1 ? args[1] : KEY_STORE);
        System.out.println("Stand-in server on https://127.0.0.1:443");
    }

    void load(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String[] rest = java.util.Arrays.copyOfRange(f, 1, f.length);
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.id = f[1]; u.password = f[2]; u.type = f[3]; u.name = f[4]; u.mobile = f[5];
                    u.email = f[6]; u.balance = Double.parseDouble(f[7]); u.parent = f[8];
                    users.put(u.id, u);
                    break;
                case "operator": operators.add(rest); break;
                case "prefix": prefixes.add(rest); break;
                case "plan": plans.add(rest); break;
                case "notification": notifications.add(f[1]); break;
                case "ticket": tickets.add(rest); break;
                case "mailer": mailFrom = f[1]; mailPassword = f[2]; break;
                default: throw new IOException("Unknown line: " + line);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            synchronized (this) {
                answer = answer(endpoint, p, user(ex));
            }
        } catch (Exception e) {
            answer = json(row("Status", "Error: " + e.getMessage()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex.getRequestBody());
        for (String part : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        for (String h : new String[]{"userName", "password"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v != null) p.put("header:" + h, v);
        }
        return p;
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** The user that the Regid and RechargeID headers name, or null. */
    User user(HttpExchange ex) {
        String regid = ex.getRequestHeaders().getFirst("Regid");
        String rechargeId = ex.getRequestHeaders().getFirst("RechargeID");
        for (User u : users.values()) {
            if (u.regid().equals(regid) && u.rechargeId().equals(rechargeId)) return u;
        }
        return null;
    }

    // ------------------------------------------------------------------ the endpoints

    public String answer(String endpoint, Map<String, String> p, User me) {
        switch (endpoint) {
            case "GetOperatorByService": return operators();
            case "getAllOperatorDetails": return operatorPrefixes();
            case "getOperator": return operatorOf(p.get("MobileNo"));
            case "GetRechargePlan1": return plans(p.get("OperatorIRefName"), p.get("StateIRefName"));
            case "ValidateUser": return validate(p.get("header:userName"), p.get("header:password"));
            case "ShowNotification": return notifications();
            case "LastFiveResponce": return lastFive(users.get(p.get("LapuId")));
            case "ForgotPass": return forgot(p.get("LapuId"), p.get("MobileNo"), false);
            case "GetMailId": return forgot(p.get("LapuId"), p.get("MobileNo"), true);
            case "ChangePassWord": return changePassword(p.get("LoginId"), p.get("oldpass"), p.get("newpass"));
            case "UserDownline": return downline(users.get(p.containsKey("LapuId") ? p.get("LapuId") : me == null ? null : me.id));
            default: break;
        }
        if (me == null) return json(row("Status", "Invalid user"));
        switch (endpoint) {
            case "GetBalance": return json(row("Status", money(me.balance)));
            case "Recharge": return recharge(me, p.get("Operator"), p.get("Amount"), p.get("MobileNumber"));
            case "Last10RechargeDetails": return rechargeRows(me, null, null, 10);
            case "DayRechargeReport": return rechargeRows(me, p.get("Date"), null, Integer.MAX_VALUE);
            case "MobileNoRechargeStatus": return rechargeRows(me, p.get("Date"), p.get("MobileNo"), Integer.MAX_VALUE);
            case "UserBalanceTransfer": return transfer(me, users.get(p.get("MemberId")), p.get("Amount"));
            case "MemberBalanceHistory": return history(me, p.get("Type"), p.get("Days"));
            case "fundTransferTopupReport": return fundReport(me, p.get("Type"), p.get("DayCode"));
            case "sumCreditDebitFund": return fundTotals(me, p.get("Type"));
            case "NewUserActivation": return activate(me, p.get("Name"), p.get("Pin"), p.get("MobNumber"), p.get("Address"));
            case "AddPayment": return addPayment(me, p);
            case "ViewPaymentReport": return paymentReport(me);
            case "ViewTicketReport": return ticketReport(me);
            case "updateDeviceId":
                me.deviceId = p.get("DeviceId");
                return json(row("Status", "Update deviceid successfully"));
            default: return json(row("Status", "Unknown service " + endpoint));
        }
    }

    String operators() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] o : operators) rows.add(row("OPERATOR_NAME", o[1], "OPCODE", o[2], "service_id", o[0]));
        return json(rows);
    }

    String operatorName(String code) {
        for (String[] o : operators) if (o[2].equalsIgnoreCase(code)) return o[1];
        return null;
    }

    String operatorPrefixes() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] x : prefixes) rows.add(row("ServiceProvider", operatorName(x[1]), "CODE", x[0]));
        return json(rows);
    }

    String operatorOf(String mobile) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] x : prefixes) {
            if (mobile != null && mobile.length() >= 4 && mobile.startsWith(x[0])) {
                rows.add(row("OPCODE", x[1], "ServiceProvider", operatorName(x[1]), "State", x[2]));
            }
        }
        return json(rows);
    }

    String plans(String operator, String circle) {
        Map<String, Object> groups = new LinkedHashMap<>();
        for (String g : PLAN_GROUPS) groups.put(g, new ArrayList<Object>());
        for (String[] plan : plans) {
            String name = operatorName(plan[0]);
            boolean forCircle = plan[1].equals("*") || plan[1].equalsIgnoreCase(circle);
            if (name != null && name.equalsIgnoreCase(operator) && forCircle) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) groups.get(plan[2]);
                list.add(java.util.Arrays.asList(plan[3], plan[4], plan[5], plan[6]));
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(groups);
        return json(rows);
    }

    String validate(String id, String password) {
        User u = users.get(id);
        if (u == null || !u.password.equals(password)) return json(row("Status", "Invalid user name or password"));
        return json(row("UserType", u.type, "Name", u.name, "Mobile_Number", u.mobile, "UserName", u.id,
                "RechargeID", u.rechargeId(), "Regid", u.regid(), "LapuId", u.id, "userTypeOtomax", u.type,
                "userCodeOtomax", u.id, "softwareVersion", "1", "recentchanges", "", "updateddate", LocalDate.now().format(DAY)));
    }

    String notifications() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String n : notifications) rows.add(row("message", n));
        return json(rows);
    }

    String forgot(String id, String mobile, boolean mail) {
        User u = users.get(id);
        if (u == null || !u.mobile.equals(mobile)) return "[]";
        if (!mail) return json(row("Status", "Password sent to your registered e-mail " + u.email));
        return json(row("ToMail", u.email, "FromMail", mailFrom, "FromPass", mailPassword,
                "Message", "Dear " + u.name + ", the password of login " + u.id + " is " + u.password));
    }

    String changePassword(String id, String oldPassword, String newPassword) {
        User u = users.get(id);
        if (u == null) return json(row("Status", "Invalid user"));
        if (!u.password.equals(oldPassword)) return json(row("Status", "Old password is wrong"));
        u.password = newPassword;
        return json(row("Status", "Password changed successfully"));
    }

    String recharge(User me, String opcode, String amountText, String mobile) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (Exception e) {
            return json(row("Status", "Invalid amount"));
        }
        if (operatorName(opcode) == null || amount <= 0) return json(row("Status", "Invalid recharge request"));
        if (amount > me.balance) return json(row("Status", "Insufficient balance"));
        String sn = "TXN" + nextSn++;
        LocalDateTime now = LocalDateTime.now();
        recharges.add(new String[]{me.id, opcode, money(amount), mobile, now.format(DATE_TIME), "Success", sn, money(me.balance)});
        me.balance -= amount;
        book(me, "Topup", "Recharge " + opcode + " " + mobile, null, 0, amount, now);
        return json(row("Status", "Recharge of Rs " + money(amount) + " for " + mobile + " is successful. Txn " + sn));
    }

    String lastFive(User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0 && rows.size() < 5; i--) {
            String[] r = recharges.get(i);
            if (u == null || !r[0].equals(u.id)) continue;
            String doc = LocalDateTime.parse(r[4], DATE_TIME).format(DOC);
            rows.add(row("DOC", doc, "Pesan", "Recharge " + r[5] + "." + r[1] + " Rs" + r[2] + " For " + r[3] + " Txn:" + r[6]));
        }
        return json(rows);
    }

    /** The user's recharges, newest first; a day (ddMMyyyy) and a mobile number narrow them. */
    String rechargeRows(User me, String day, String mobile, int most) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = recharges.size() - 1; i >= 0 && rows.size() < most; i--) {
            String[] r = recharges.get(i);
            if (!r[0].equals(me.id)) continue;
            if (day != null && !LocalDateTime.parse(r[4], DATE_TIME).format(DAY).equals(day)) continue;
            if (mobile != null && !r[3].equals(mobile)) continue;
            rows.add(row("Status", r[5], "Date Time", r[4], "Operator", operatorName(r[1]), "Amount", r[2],
                    "Sn", r[6], "Previous Balance", r[7], "MobileNo", r[3]));
        }
        if (rows.isEmpty() && day != null) rows.add(row("Status", "No recharge found"));
        return json(rows);
    }

    String transfer(User me, User member, String amountText) {
        double amount;
        try {
            amount = Double.parseDouble(amountText);
        } catch (Exception e) {
            return json(row("Status", "Invalid amount"));
        }
        if (member == null || !me.id.equals(member.parent)) return json(row("Status", "Member is not in your downline"));
        if (amount <= 0) return json(row("Status", "Invalid amount"));
        if (amount > me.balance) return json(row("Status", "Insufficient balance"));
        LocalDateTime now = LocalDateTime.now();
        me.balance -= amount;
        member.balance += amount;
        book(me, "Debit", "Transfer to " + member.id, member.id, 0, amount, now);
        book(member, "Credit", "Transfer from " + me.id, me.id, amount, 0, now);
        return json(row("Status", "Rs " + money(amount) + " transferred to " + member.id + " - " + member.name));
    }

    void book(User u, String type, String remarks, String other, double credit, double debit, LocalDateTime when) {
        Entry e = new Entry();
        e.user = u.id; e.type = type; e.remarks = remarks; e.other = other;
        e.credit = credit; e.debit = debit; e.balance = u.balance; e.when = when;
        ledger.add(e);
    }

    String downline(User u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User m : users.values()) {
            if (u != null && u.id.equals(m.parent)) {
                rows.add(row("Member ID", m.id, "Member Name", m.name, "MobileNo", m.mobile,
                        "Balance", money(m.balance), "MemberIdName", m.id + " - " + m.name));
            }
        }
        return json(rows);
    }

    /** Day code n of Common.day_spinnercode: from n days before today up to now. */
    static boolean within(LocalDateTime when, String dayCode) {
        int days;
        try {
            days = Integer.parseInt(dayCode);
        } catch (Exception e) {
            return false;
        }
        return days >= 0 && !when.toLocalDate().isBefore(LocalDate.now().minusDays(days));
    }

    String history(User me, String type, String days) {
        String kind = "Receiver".equalsIgnoreCase(type) ? "Credit" : "Transfer".equalsIgnoreCase(type) ? "Debit" : null;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Entry e : ledger) {
            if (e.user.equals(me.id) && e.type.equals(kind) && e.other != null && within(e.when, days)) {
                rows.add(row("Trans_Date", e.when.format(DATE_TIME), "MemberID", e.other, "Amount", money(e.credit + e.debit)));
            }
        }
        if (rows.isEmpty()) rows.add(row("Status", "No transfer found"));
        return json(rows);
    }

    String fundReport(User me, String type, String days) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Entry e : ledger) {
            if (e.user.equals(me.id) && e.type.equalsIgnoreCase(String.valueOf(type)) && within(e.when, days)) {
                rows.add(row("Trans_Date", e.when.format(DATE_TIME), "Remarks", e.remarks, "Credit", money(e.credit),
                        "Balance", money(e.balance), "Debit", money(e.debit)));
            }
        }
        if (rows.isEmpty()) rows.add(row("Status", "No record found"));
        return json(rows);
    }

    String fundTotals(User me, String type) {
        double debit = 0, credit = 0;
        for (Entry e : ledger) {
            if (e.user.equals(me.id) && e.type.equalsIgnoreCase(String.valueOf(type))) {
                debit += e.debit;
                credit += e.credit;
            }
        }
        return json(row("TOTAL_DEBIT", money(debit), "TOTAL_CREDIT", money(credit)));
    }

    String activate(User me, String name, String pin, String mobile, String address) {
        if (isBlank(name) || isBlank(pin) || isBlank(mobile) || isBlank(address)) return json(row("Status", "All fields are required"));
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return json(row("Status", "Mobile number already registered"));
        }
        User u = new User();
        u.id = "N" + (nextUser++) + mobile.substring(Math.max(0, mobile.length() - 4));
        u.password = pin; u.type = "Retailer"; u.name = name; u.mobile = mobile; u.email = "";
        u.parent = me.id;
        users.put(u.id, u);
        return json(row("Status", "User " + name + " activated with login id " + u.id));
    }

    String addPayment(User me, Map<String, String> p) {
        String amount = p.get("Amount");
        try {
            if (Double.parseDouble(amount) <= 0) throw new NumberFormatException();
        } catch (Exception e) {
            return json(row("Status", "Invalid amount"));
        }
        payments.add(new String[]{me.id, p.get("Date"), p.get("PaymentMode"), p.get("Bank"), amount, p.get("TransNo"), "Pending"});
        return json(row("Status", "Payment request of Rs " + amount + " received"));
    }

    String paymentReport(User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] x : payments) {
            if (x[0].equals(me.id)) {
                rows.add(row("Date", x[1], "PaymentMode", x[2], "Bank", x[3], "Amount", x[4], "TransNo", x[5], "Status", x[6]));
            }
        }
        return json(rows);
    }

    String ticketReport(User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] x : tickets) {
            if (x[0].equals(me.id)) rows.add(row("TicketNo", x[1], "Date", x[2], "MobileNo", x[3], "Amount", x[4], "Status", x[5]));
        }
        return json(rows);
    }

    // ------------------------------------------------------------------ JSON

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) row.put((String) keyValues[i], keyValues[i + 1]);
        return row;
    }

    static String json(Map<String, Object> row) {
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(row);
        return json(rows);
    }

    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(sep);
                write(out, e.getKey());
                out.append(':');
                write(out, e.getValue());
                sep = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String sep = "";
            for (Object o : (List<?>) value) {
                out.append(sep);
                write(out, o);
                sep = ",";
            }
            out.append(']');
        } else if (value == null) {
            out.append("null");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
    }
}
