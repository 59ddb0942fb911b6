// Stand-in for the servers the app calls but this machine can't reach: the pilgrims' API
// (/hajj/api), OpenWeatherMap (weather and icon images), aladhan (timings), the prayer schedule,
// Google's Directions (XML) and Places nearby search (health centres), and the image, audio and
// video files the data points at. Its data is stubs/server/data.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers each request on a loopback socket, one request per connection, from data.json or from
 * PrayerTimes rather than from the real services, so no key, quota or network is involved and each
 * reply carries only the fields built here.
 */
public class StubServer {

    private final ServerSocket socket;
    private final ExecutorService workers;
    private final JsonObject data;
    private final HajjApi api;
    private final Thread acceptor;

    private StubServer(int port) throws IOException {
        File file = new File("stubs/server/data.json");
        if (!file.exists() && System.getProperty("pilgrimguide.data") != null) {
            file = new File(System.getProperty("pilgrimguide.data"));
        }
        data = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        api = new HajjApi(data);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        acceptor = new Thread(() -> {
            while (true) {
                Socket client;
                try {
                    client = socket.accept();
                } catch (IOException e) {
                    return; // closed by stop()
                }
                if (socket.isClosed()) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                    return;
                }
                workers.execute(() -> serve(client));
            }
        }, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on the port (0: a free one), with a fresh copy of the data. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
            acceptor.join();
        } catch (IOException e) {
            // already closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        workers.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
        System.out.println("http://127.0.0.1:" + server.port());
        server.acceptor.join();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, JsonElement json) {
            this(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * One request per connection. The request line is read leniently: the app puts raw JSON
     * (quotes, braces, at times spaces and line breaks) in the query string.
     */
    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String header;
            do {
                header = readLine(in);
            } while (header != null && !header.isEmpty());

            String target = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).trim();
            int last = target.lastIndexOf(' ');
            if (last >= 0 && target.substring(last + 1).startsWith("HTTP/")) {
                target = target.substring(0, last);
            }
            Reply reply;
            try {
                reply = route(target);
            } catch (RuntimeException e) {
                reply = new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private Reply route(String target) {
        int q = target.indexOf('?');
        String path = decode(q < 0 ? target : target.substring(0, q), true);
        String query = q < 0 ? "" : target.substring(q + 1);
        Map<String, String> params = new HashMap<>();
        // param (the app's JSON) comes last and is taken whole; it may hold '&' or '='.
        int p = query.startsWith("param=") ? 0 : query.indexOf("&param=") + 1;
        if (p > 0 || query.startsWith("param=")) {
            String raw = query.substring(p + "param=".length());
            // Form-encoded JSON has its ':' encoded; in raw JSON a '+' is a plus sign.
            params.put("param", decode(raw, raw.toUpperCase().contains("%3A")));
            query = query.substring(0, Math.max(p - 1, 0));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq), true), decode(pair.substring(eq + 1), true));
            }
        }

        String lower = path.toLowerCase();
        if (path.equals("/hajj/api")) {
            if (!params.containsKey("param")) {
                return new Reply(400, "text/plain", "param missing".getBytes(StandardCharsets.UTF_8));
            }
            return new Reply(200, api.answer(new JsonParser().parse(params.get("param").trim()).getAsJsonObject()));
        } else if (path.equals("/data/2.5/weather")) {
            // The q value must match a lowercased key of the weather data exactly, and appid and
            // units are never read, whereas OpenWeatherMap requires an API key and converts
            // temperatures by units; here the stored values come back unchanged.
            return weather(params.getOrDefault("q", ""));
        } else if (path.startsWith("/timings/")) {
            return timings(path.substring("/timings/".length()), params);
        } else if (path.equals("/islamic-get-prayer-time.php")) {
            return schedule(params);
        } else if (path.equals("/maps/api/directions/xml")) {
            return directions(params);
        } else if (path.equals("/maps/api/place/nearbysearch/json")) {
            return places(params);
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return new Reply(200, "image/png", image(path));
        } else if (lower.endsWith(".mp3")) {
            return new Reply(200, "audio/mpeg", mp3());
        } else if (lower.endsWith(".mp4")) {
            return new Reply(200, "video/mp4", mp4());
        }
        return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** OpenWeatherMap's current weather, with today's sunrise and sunset at the city. */
    private Reply weather(String city) {
        JsonObject cities = data.getAsJsonObject("weather");
        if (!cities.has(city.toLowerCase())) {
            JsonObject notFound = new JsonObject();
            notFound.addProperty("cod", "404");
            notFound.addProperty("message", "city not found");
            return new Reply(404, notFound);
        }
        JsonObject w = cities.getAsJsonObject(city.toLowerCase()).deepCopy();
        int offset = w.get("timezone").getAsInt();
        LocalDate today = LocalDate.now(ZoneOffset.ofTotalSeconds(offset));
        JsonObject coord = w.getAsJsonObject("coord");
        double[] times = PrayerTimes.compute(today, coord.get("lat").getAsDouble(), coord.get("lon").getAsDouble(), offset / 3600.0);
        long midnight = today.atStartOfDay(ZoneOffset.ofTotalSeconds(offset)).toEpochSecond();
        w.getAsJsonObject("sys").addProperty("sunrise", midnight + Math.round(times[1] * 3600));
        w.getAsJsonObject("sys").addProperty("sunset", midnight + Math.round(times[4] * 3600));
        w.addProperty("dt", System.currentTimeMillis() / 1000);
        w.addProperty("cod", 200);
        return new Reply(200, w);
    }

    /** aladhan's timings for the day of that unix time in that time zone (method 1). */
    private static Reply timings(String time, Map<String, String> params) {
        ZoneId zone = ZoneId.of(params.getOrDefault("timezonestring", "UTC"));
        // Only a unix time is accepted in the path: a DD-MM-YYYY date, which aladhan also takes,
        // fails to parse and gives a 400. The method parameter is ignored, so every answer is
        // method 1, and data holds only the six timings, without aladhan's date and meta objects.
        Instant instant = Instant.ofEpochSecond(Long.parseLong(time.trim()));
        LocalDate date = instant.atZone(zone).toLocalDate();
        double tz = zone.getRules().getOffset(instant).getTotalSeconds() / 3600.0;
        double[] t = PrayerTimes.compute(date, Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")), tz);
        JsonObject timings = new JsonObject();
        String[] names = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
        for (int i = 0; i < names.length; i++) {
            timings.addProperty(names[i], PrayerTimes.hhmm(t[i]));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("status", "OK");
        JsonObject body = new JsonObject();
        body.add("timings", timings);
        answer.add("data", body);
        return new Reply(200, answer);
    }

    /** The prayer schedule of a month: one entry per day, in local time of the gmt offset. */
    private static Reply schedule(Map<String, String> params) {
        if (!params.containsKey("lat") || !params.containsKey("lng")) {
            return new Reply(400, "text/plain", "lat and lng required".getBytes(StandardCharsets.UTF_8));
        }
        double lat = Double.parseDouble(params.get("lat"));
        double lng = Double.parseDouble(params.get("lng"));
        LocalDate first = LocalDate.of(Integer.parseInt(params.get("yy")), Integer.parseInt(params.get("mm")), 1);
        double gmt = Double.parseDouble(params.getOrDefault("gmt", "0"));
        JsonObject month = new JsonObject();
        String[] names = {"fajr", "sunrise", "zuhr", "asr", "maghrib", "isha"};
        for (int d = 1; d <= first.lengthOfMonth(); d++) {
            double[] t = PrayerTimes.compute(first.withDayOfMonth(d), lat, lng, gmt);
            JsonObject day = new JsonObject();
            for (int i = 0; i < names.length; i++) {
                day.addProperty(names[i], PrayerTimes.hhmm(t[i]));
            }
            month.add(String.valueOf(d), day);
        }
        return new Reply(200, month);
    }

    /** Google's Directions in XML: a straight route in three steps. */
    private static Reply directions(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
        double[] from = latLng(params.get("origin"));
        double[] to = latLng(params.get("destination"));
        if (from == null || to == null) {
            xml.append(" <status>INVALID_REQUEST</status>\n</DirectionsResponse>\n");
            return new Reply(200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any mode but walking is treated as driving at a fixed 40 km/h (walking at 5 km/h), and
        // the route is a straight line cut into three equal steps, while Google follows roads,
        // honours bicycling and transit, and requires a key. Origin and destination must be
        // lat,lng: a place name, which Google geocodes, gives INVALID_REQUEST here, or a 400 if it
        // holds a comma.
        boolean walking = "walking".equalsIgnoreCase(params.get("mode"));
        double speed = walking ? 5 / 3.6 : 40 / 3.6;
        xml.append(" <status>OK</status>\n <route>\n  <summary>Straight route</summary>\n  <leg>\n");
        int steps = 3;
        double total = 0;
        for (int i = 0; i < steps; i++) {
            double[] a = {from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps};
            double[] b = {from[0] + (to[0] - from[0]) * (i + 1) / steps, from[1] + (to[1] - from[1]) * (i + 1) / steps};
            double metres = distance(a, b);
            total += metres;
            xml.append("   <step>\n    <travel_mode>").append(walking ? "WALKING" : "DRIVING").append("</travel_mode>\n")
                    .append(location("start_location", a)).append(location("end_location", b))
                    .append("    <polyline>\n     <points>").append(polyline(a, b)).append("</points>\n    </polyline>\n")
                    .append(measure("duration", Math.round(metres / speed), true))
                    .append("    <html_instructions>Head to step ").append(i + 1).append("</html_instructions>\n")
                    .append(measure("distance", Math.round(metres), false))
                    .append("   </step>\n");
        }
        xml.append(measure("duration", Math.round(total / speed), true)).append(measure("distance", Math.round(total), false))
                .append(location("start_location", from)).append(location("end_location", to))
                .append("   <start_address>").append(from[0]).append(",").append(from[1]).append("</start_address>\n")
                .append("   <end_address>").append(to[0]).append(",").append(to[1]).append("</end_address>\n")
                .append("  </leg>\n  <overview_polyline>\n   <points>").append(polyline(from, to))
                .append("</points>\n  </overview_polyline>\n </route>\n</DirectionsResponse>\n");
        return new Reply(200, "application/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String location(String tag, double[] p) {
        return "    <" + tag + ">\n     <lat>" + p[0] + "</lat>\n     <lng>" + p[1] + "</lng>\n    </" + tag + ">\n";
    }

    private static String measure(String tag, long value, boolean seconds) {
        String text;
        if (seconds) {
            long minutes = Math.max(1, Math.round(value / 60.0));
            text = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                    : minutes / 60 + (minutes / 60 == 1 ? " hour " : " hours ") + minutes % 60 + " mins";
        } else {
            text = value < 1000 ? value + " m" : String.format(Locale.ROOT, "%.1f km", value / 1000.0);
        }
        return "    <" + tag + ">\n     <value>" + value + "</value>\n     <text>" + text + "</text>\n    </" + tag + ">\n";
    }

    /** Google's encoded polyline of the two points. */
    private static String polyline(double[] a, double[] b) {
        StringBuilder s = new StringBuilder();
        long[] prev = {0, 0};
        for (double[] p : new double[][]{a, b}) {
            for (int i = 0; i < 2; i++) {
                long v = Math.round(p[i] * 1e5);
                long delta = v - prev[i];
                prev[i] = v;
                delta = delta < 0 ? ~(delta << 1) : delta << 1;
                while (delta >= 0x20) {
                    s.append((char) ((0x20 | (delta & 0x1f)) + 63));
                    delta >>= 5;
                }
                s.append((char) (delta + 63));
            }
        }
        return s.toString();
    }

    /** Places nearby search: the health centres within the radius, nearest first. */
    private Reply places(Map<String, String> params) {
        double[] here = latLng(params.get("location"));
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (here == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.add("results", results);
            // A missing location answers HTTP 400 here, where Google's Places API answers HTTP 200
            // with INVALID_REQUEST as the status in the body.
            return new Reply(400, answer);
        }
        // Type, keyword and key are not read, and the radius defaults to 5000 m; results are the
        // stored health centres only, all in one page sorted by distance, whereas Google ranks by
        // prominence unless rankby=distance is given and pages results with next_page_token.
        double radius = Double.parseDouble(params.getOrDefault("radius", "5000"));
        List<JsonObject> near = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("healthCentres")) {
            JsonObject c = e.getAsJsonObject();
            if (distance(here, new double[]{c.get("lat").getAsDouble(), c.get("lng").getAsDouble()}) <= radius) {
                near.add(c);
            }
        }
        near.sort((x, y) -> Double.compare(distance(here, new double[]{x.get("lat").getAsDouble(), x.get("lng").getAsDouble()}),
                distance(here, new double[]{y.get("lat").getAsDouble(), y.get("lng").getAsDouble()})));
        for (JsonObject c : near) {
            JsonObject location = new JsonObject();
            location.add("lat", c.get("lat"));
            location.add("lng", c.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("name", c.get("name"));
            result.add("vicinity", c.get("vicinity"));
            result.add("geometry", geometry);
            results.add(result);
        }
        answer.addProperty("status", near.isEmpty() ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return new Reply(200, answer);
    }

    private static double[] latLng(String s) {
        if (s == null || s.indexOf(',') < 0) {
            return null;
        }
        String[] parts = s.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Metres along the earth's surface. */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** A small plain PNG whose colour follows the path. */
    private static byte[] image(String path) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A quarter second of silence: ten MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono. */
    private static byte[] mp3() {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** An MP4 file holding an empty movie: an ftyp box and a moov box with its mvhd. */
    private static byte[] mp4() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", new byte[]{'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        byte[] mvhd = new byte[100];
        mvhd[15] = (byte) 0xE8;  // time scale 1000
        mvhd[14] = 0x03;
        mvhd[21] = 1;            // rate 1.0
        mvhd[24] = 1;            // volume 1.0
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int i = 0; i < matrix.length; i++) {
            for (int k = 0; k < 4; k++) {
                mvhd[36 + i * 4 + k] = (byte) (matrix[i] >>> (24 - 8 * k));
            }
        }
        mvhd[99] = 1;            // next track id
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd);
        box(out, "moov", moov.toByteArray());
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] content) {
        int size = 8 + content.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(content, 0, content.length);
    }

    /** Percent-decoding that leaves malformed escapes as they are; '+' is a space when plus is set. */
    private static String decode(String s, boolean plus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i];
            if (b == '%' && i + 2 < bytes.length && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
                out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
                i += 2;
            } else {
                out.write(plus && b == '+' ? ' ' : b);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
