/*
 * Stand-in for the newsstand REST API server, which can't be had here. It answers the few calls
 * the app makes (publication list, editions of a publication, editions of a day, notification
 * subscriptions per device) with JSON computed from stubs/newsstand/publications.tsv and today's
 * date, and serves a small PDF and PNG thumbnail for every edition.
 *
 * The app reaches it through the address setting: the JVM system property "newsstand.api", whose
 * value is the base URL http://127.0.0.1:PORT/rest/ (in place of http://www.newsstand.example/rest/).
 *
 * Run from the repository root:  java stubs/newsstand/NewsstandServer.java PORT [DATA_FILE]
 * It listens on 127.0.0.1 only. Notification subscriptions are kept in memory only.
 */
package newsstand;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class NewsstandServer {

    static final String DEFAULT_DATA_FILE = "stubs/newsstand/publications.tsv";
    static final int DEFAULT_COUNT = 10;
    /** Numeric segments from this value up are taken as timestamps (ignored), not as counts. */
    static final long TIMESTAMP_MIN = 1_000_000L;
    static final int PDF_PAGES = 3;

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.BASIC_ISO_DATE;

    static final Pattern OBJECT = Pattern.compile("\\{([^{}]*)\\}");
    static final Pattern CODE = Pattern.compile("\"publicationCode\"\\s*:\\s*\"([^\"]*)\"");
    static final Pattern SUBSCRIBED = Pattern.compile("\"subscribed\"\\s*:\\s*(true|false)");
    static final Pattern FILE = Pattern.compile("(.+)-(\\d{8})\\.(pdf|png)");

    record Publication(String code, String name, String title, boolean daily, String xitiCode,
                       Set<DayOfWeek> days, int daysOffered) {
        boolean hasEditionOn(LocalDate date, LocalDate today) {
            return days.contains(date.getDayOfWeek()) && !date.isAfter(today)
                    && date.isAfter(today.minusDays(daysOffered));
        }
    }

    record Subscription(String publicationCode, boolean subscribed) {}

    private final List<Publication> publications;
    private final Map<String, List<Subscription>> subscriptionsByDevice = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private NewsstandServer(int port, Path dataFile) throws IOException {
        publications = load(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "newsstand-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static NewsstandServer start(int port, Path dataFile) throws IOException {
        NewsstandServer s = new NewsstandServer(port, dataFile);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        NewsstandServer s = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Newsstand stand-in: http://127.0.0.1:" + s.port() + "/rest/");
    }

    // ---------------------------------------------------------------- data file

    static List<Publication> load(Path dataFile) throws IOException {
        List<Publication> list = new ArrayList<>();
        int n = 0;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.split("\t");
            if (c.length < 7) throw new IOException(dataFile + ":" + n + ": 7 tab-separated columns expected");
            Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
            if (c[5].trim().equals("daily")) {
                days.addAll(Arrays.asList(DayOfWeek.values()));
            } else {
                for (String d : c[5].split(",")) days.add(DayOfWeek.of(Integer.parseInt(d.trim())));
            }
            list.add(new Publication(c[0].trim(), c[1].trim(), c[2].trim(), c[3].trim().equals("1"),
                    c[4].trim(), days, Integer.parseInt(c[6].trim())));
        }
        return list;
    }

    private Publication publication(String code) {
        for (Publication p : publications) if (p.code().equals(code)) return p;
        return null;
    }

    /** Editions of a publication as of today, newest first. */
    private static List<LocalDate> editionDates(Publication p, LocalDate today) {
        List<LocalDate> dates = new ArrayList<>();
        for (int i = 0; i < p.daysOffered(); i++) {
            LocalDate d = today.minusDays(i);
            if (p.hasEditionOn(d, today)) dates.add(d);
        }
        return dates;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/rest/")) {
                sendJson(ex, 200, api(ex, segments(path.substring("/rest/".length()))));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else {
                sendJson(ex, 404, error("unknown path: " + path));
            }
        } catch (Exception e) {
            try {
                sendJson(ex, 500, error("server error: " + e));
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static List<String> segments(String path) {
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        return segs;
    }

    private Map<String, Object> api(HttpExchange ex, List<String> segs) throws IOException {
        String method = ex.getRequestMethod();
        String base = baseUrl(ex);
        LocalDate today = LocalDate.now();
        if (segs.isEmpty() || !segs.get(0).equals("newsstands")) return error("unknown path");
        if (segs.size() == 1) {
            return method.equals("GET") ? newsstands(base, today) : error("GET expected");
        }
        List<String> args = segs.subList(2, segs.size());
        switch (segs.get(1)) {
            case "publication-editions":
                return method.equals("GET") ? publicationEditions(args, base, today) : error("GET expected");
            case "date-editions":
                return method.equals("GET") ? dateEditions(args, base, today) : error("GET expected");
            case "notifications":
                if (args.size() != 2 || !(args.get(0).equals("get") || args.get(0).equals("set"))) {
                    return error("unknown path");
                }
                if (!method.equals("POST")) return error("POST expected");
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                return args.get(0).equals("get") ? getNotifications(args.get(1)) : setNotifications(args.get(1), form);
            default:
                return error("unknown path");
        }
    }

    private Map<String, Object> newsstands(String base, LocalDate today) {
        List<Object> daily = new ArrayList<>();
        List<Object> nonDaily = new ArrayList<>();
        for (Publication p : publications) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", p.code());
            m.put("name", p.name());
            m.put("title", p.title());
            m.put("isDaily", p.daily() ? "1" : "0");
            m.put("isActive", "1");
            m.put("xitiCode", p.xitiCode());
            List<LocalDate> dates = editionDates(p, today);
            m.put("lastEdition", dates.isEmpty() ? null : edition(p, dates.get(0), base));
            (p.daily() ? daily : nonDaily).add(m);
        }
        Map<String, Object> r = ok();
        r.put("dailyPublications", daily);
        r.put("nonDailyPublications", nonDaily);
        return r;
    }

    /**
     * publication-editions/{code}/[{count}/][{timestamp}/]. Numbers from TIMESTAMP_MIN up are
     * taken as timestamps and ignored; the first smaller number is the count (default 10).
     */
    private Map<String, Object> publicationEditions(List<String> args, String base, LocalDate today) {
        if (args.isEmpty()) return error("publication code missing");
        Publication p = publication(args.get(0));
        if (p == null) return error("unknown publication: " + args.get(0));
        int count = -1;
        for (String s : args.subList(1, args.size())) {
            if (!s.matches("\\d{1,18}")) return error("bad number: " + s);
            long v = Long.parseLong(s);
            if (v < TIMESTAMP_MIN && count < 0) count = (int) v;
        }
        if (count < 0) count = DEFAULT_COUNT;
        List<Object> editions = new ArrayList<>();
        for (LocalDate d : editionDates(p, today)) {
            if (editions.size() >= count) break;
            editions.add(edition(p, d, base));
        }
        Map<String, Object> r = ok();
        r.put("editions", editions);
        return r;
    }

    /** date-editions/{yyyy-MM-dd}/[{publicationCode}/]: no code means every publication. */
    private Map<String, Object> dateEditions(List<String> args, String base, LocalDate today) {
        if (args.isEmpty() || args.size() > 2) return error("date-editions/{yyyy-MM-dd}/{publicationCode}/ expected");
        LocalDate date;
        try {
            date = LocalDate.parse(args.get(0));
        } catch (DateTimeParseException e) {
            return error("bad date: " + args.get(0));
        }
        List<Publication> which = publications;
        if (args.size() == 2) {
            Publication p = publication(args.get(1));
            if (p == null) return error("unknown publication: " + args.get(1));
            which = List.of(p);
        }
        List<Object> editions = new ArrayList<>();
        for (Publication p : which) {
            if (p.hasEditionOn(date, today)) editions.add(edition(p, date, base));
        }
        Map<String, Object> r = ok();
        r.put("editions", editions);
        return r;
    }

    private Map<String, Object> getNotifications(String device) {
        List<Subscription> subs = subscriptionsByDevice.get(device);
        if (subs == null) {
            subs = new ArrayList<>();
            for (Publication p : publications) subs.add(new Subscription(p.code(), true));
        }
        List<Object> list = new ArrayList<>();
        for (Subscription s : subs) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("publicationCode", s.publicationCode());
            m.put("subscribed", s.subscribed());
            list.add(m);
        }
        Map<String, Object> configuration = new LinkedHashMap<>();
        configuration.put("subscriptions", list);
        Map<String, Object> r = ok();
        r.put("configuration", configuration);
        return r;
    }

    private Map<String, Object> setNotifications(String device, Map<String, String> form) {
        String configuration = form.get("configuration");
        if (configuration == null || !configuration.contains("\"subscriptions\"")) {
            return error("configuration with subscriptions expected");
        }
        List<Subscription> subs = new ArrayList<>();
        Matcher obj = OBJECT.matcher(configuration);
        while (obj.find()) {
            Matcher code = CODE.matcher(obj.group(1));
            Matcher subscribed = SUBSCRIBED.matcher(obj.group(1));
            if (code.find() && subscribed.find()) {
                subs.add(new Subscription(code.group(1), Boolean.parseBoolean(subscribed.group(1))));
            }
        }
        subscriptionsByDevice.put(device, subs);
        return ok();
    }

    private Map<String, Object> edition(Publication p, LocalDate d, String base) {
        String uid = p.code() + "-" + d.format(COMPACT);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", uid);
        m.put("title", editionTitle(p, d));
        m.put("date", d.format(DMY));
        m.put("dateTS", String.valueOf(d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        m.put("permalink", "/quiosco/" + p.code() + "/" + d + "/");
        m.put("smallThumbnail", base + "/files/" + uid + ".png");
        m.put("bigThumbnail", base + "/files/" + uid + ".png");
        m.put("pdfUrl", base + "/files/" + uid + ".pdf");
        m.put("xitiCode", p.xitiCode());
        m.put("publicationCode", p.code());
        return m;
    }

    private static String editionTitle(Publication p, LocalDate d) {
        return p.title() + " " + d.format(DMY);
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Matcher m = FILE.matcher(name);
        Publication p = m.matches() ? publication(m.group(1)) : null;
        LocalDate date = null;
        if (p != null) {
            try {
                date = LocalDate.parse(m.group(2), COMPACT);
            } catch (DateTimeParseException e) {
                date = null;
            }
        }
        if (date == null || !p.hasEditionOn(date, LocalDate.now())) {
            sendJson(ex, 404, error("unknown file: " + name));
            return;
        }
        if (m.group(3).equals("pdf")) {
            send(ex, 200, "application/pdf", pdf(editionTitle(p, date), PDF_PAGES));
        } else {
            send(ex, 200, "image/png", png(p.code().hashCode()));
        }
    }

    /** A plain PDF with one line of text per page, with a correct xref table. */
    static byte[] pdf(String heading, int pages) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        offsets.add(out.size());
        write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        offsets.add(out.size());
        write(out, "2 0 obj\n<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>\nendobj\n");
        offsets.add(out.size());
        write(out, "3 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>\nendobj\n");
        for (int i = 0; i < pages; i++) {
            int page = 4 + 2 * i;
            offsets.add(out.size());
            write(out, page + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (page + 1) + " 0 R >>\nendobj\n");
            String text = heading + " - p\u00e1gina " + (i + 1) + " de " + pages;
            text = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            String stream = "BT /F1 18 Tf 56 780 Td (" + text + ") Tj ET\n";
            offsets.add(out.size());
            write(out, (page + 1) + " 0 obj\n<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length
                    + " >>\nstream\n" + stream + "endstream\nendobj\n");
        }
        int xref = out.size();
        StringBuilder sb = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A 60x80 thumbnail in one solid colour. */
    static byte[] png(int seed) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int w = 60, h = 80;
        int rgb = java.awt.Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON output

    private static Map<String, Object> ok() {
        return status("ok", "OK");
    }

    private static Map<String, Object> error(String message) {
        return status("error", message);
    }

    private static Map<String, Object> status(String code, String message) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("code", code);
        s.put("message", message);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", s);
        return r;
    }

    static void json(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                json(sb, list.get(i));
            }
            sb.append(']');
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    private static void sendJson(HttpExchange ex, int code, Map<String, Object> body) throws IOException {
        StringBuilder sb = new StringBuilder();
        json(sb, body);
        send(ex, code, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
