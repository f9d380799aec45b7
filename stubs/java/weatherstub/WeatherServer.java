// Stand-in for the weather API server (GET /telematics/v3/weather?location=NAME&output=json&ak=KEY),
// which cannot be reached here. It serves the data of stubs/resources/weather.txt (read from the
// classpath as /weather.txt) on loopback, with dates taken from the current date. JDK only.
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;

public class WeatherServer {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final Map<String, String[]> data = load();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "weather-stub");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer server;

    private WeatherServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/telematics/v3/weather", this::handle);
        server.setExecutor(executor);
        Thread starter = new Thread(server::start); // the dispatcher thread inherits daemon status
        starter.setDaemon(true);
        starter.start();
        // The constructor returns only after start() has returned on the daemon thread.
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Starts the server on 127.0.0.1 on a free port. */
    public static WeatherServer start() throws IOException { return new WeatherServer(0); }

    public static WeatherServer start(int port) throws IOException { return new WeatherServer(port); }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** city name -> the 14 fields after the name (pm25, live, then weather/wind/temp for 4 days). */
    private static Map<String, String[]> load() throws IOException {
        Map<String, String[]> map = new HashMap<>();
        InputStream in = WeatherServer.class.getResourceAsStream("/weather.txt");
        if (in == null) throw new IOException("weather.txt not found on the classpath");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // The -1 limit keeps trailing empty fields, so a line ending in empty fields still
                // counts 15.
                String[] f = line.split("\\|", -1);
                // 15 is the name plus 14 fields: pm25, live, then three per day for 4 days.
                if (f.length != 15) throw new IOException("bad line in weather.txt: " + line);
                // When a city name repeats, the later line wins.
                map.put(f[0].trim(), Arrays.copyOfRange(f, 1, 15));
            }
        }
        return map;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String location = param(ex.getRequestURI().getRawQuery(), "location");
            LocalDate today = LocalDate.now();
            String[] d = location == null ? null : data.get(location.trim());
            StringBuilder sb = new StringBuilder("{\"error\":");
            // An unknown or missing location still gets status 200, with error -3 in the body.
            if (d == null) {
                sb.append("-3,\"status\":\"No result available\",\"date\":\"").append(today).append("\"}");
            } else {
                sb.append("0,\"status\":\"success\",\"date\":\"").append(today).append("\",\"results\":[{")
                  .append("\"currentCity\":").append(q(location.trim()))
                  .append(",\"pm25\":").append(q(d[0].trim())).append(",\"weather_data\":[");
                for (int i = 0; i < 4; i++) {
                    LocalDate day = today.plusDays(i);
                    // getValue gives Monday as 1 through Sunday as 7.
                    String date = WEEK[day.getDayOfWeek().getValue() - 1];
                    if (i == 0) {
                        date += String.format(Locale.ROOT, " %02d月%02d日", day.getMonthValue(), day.getDayOfMonth());
                        if (!d[1].trim().isEmpty()) date += " (实时：" + d[1].trim() + "℃)";
                    }
                    // Day i reads fields 2+3i to 4+3i; for i = 3 that is 11 to 13, the last of the
                    // 14.
                    sb.append(i == 0 ? "{" : ",{").append("\"date\":").append(q(date))
                      .append(",\"weather\":").append(q(d[2 + 3 * i].trim()))
                      .append(",\"wind\":").append(q(d[3 + 3 * i].trim()))
                      .append(",\"temperature\":").append(q(d[4 + 3 * i].trim())).append("}");
                }
                sb.append("]}]}");
            }
            byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Length is in bytes, not chars; each Chinese character takes three bytes.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } finally {
            ex.close();
        }
    }

    /** Value of a query parameter; percent-decoded as UTF-8, also accepting raw UTF-8 bytes. */
    private static String param(String rawQuery, String name) throws IOException {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (!key.equals(name)) continue;
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // The request line is read byte-per-char: rebuild raw (non-encoded) UTF-8 bytes.
            boolean latin1 = value.chars().allMatch(c -> c < 256);
            // Runs only when every char is below 256, meaning the raw bytes arrived one per char;
            // re-encoding as ISO-8859-1 recovers those bytes and decoding them as UTF-8 rebuilds
            // the text, so a raw city name sent as three bytes per character comes back whole.
            if (latin1) value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // A malformed escape such as "%zz" makes decode throw, and the value is then returned
            // undecoded.
            try { return URLDecoder.decode(value, "UTF-8"); } catch (IllegalArgumentException e) { return value; }
        }
        return null;
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        WeatherServer ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(ws.url());
        // The server threads are daemons, so this endless join is what keeps the JVM running.
        Thread.currentThread().join();
    }
}
