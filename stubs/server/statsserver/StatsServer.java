/*
 * Stand-in for the stats, route and icon server that the app's Stats and Framework call, which
 * cannot be had here: a small working replacement on HTTP, 127.0.0.1 port 80, whose data come from
 * its caller or from stubs/server/stats.properties.
 */
package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class StatsServer {

    /** The codes that the reports sent, in order: an id alone on a first start, "id 1" later. */
    public final List<String> visits = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final Integer ads;
    private final List<String> packages;

    /** Serves routes as /routes.txt; each report is answered with ads and packages, or nothing. */
    public StatsServer(String routes, Integer ads, String... packages) throws IOException {
        this.ads = ads;
        this.packages = Arrays.asList(packages);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/routes.txt", ex -> send(ex, 200, routes.getBytes(StandardCharsets.UTF_8)));
        http.createContext("/u/", this::report);
        http.createContext("/ic/", this::icon);
        http.start();
    }

    public static StatsServer fromFile(String path) throws IOException {
        Properties data = new Properties();
        try (FileReader in = new FileReader(path)) {
            data.load(in);
        }
        String ads = data.getProperty("ads");
        return new StatsServer(data.getProperty("routes", ""), ads == null ? null : Integer.valueOf(ads),
                data.getProperty("packages", "").split("\\s+"));
    }

    public void stop() {
        http.stop(0);
    }

    private void report(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String code = URLDecoder.decode(form.substring(form.indexOf("code=") + 5).split("&")[0], StandardCharsets.UTF_8);
        visits.add(code);
        System.out.println("stats server: " + (code.endsWith(" 1") ? "repeat" : "first") + " start, " + code);
        String reply = ads == null ? "" : ads + "<br />" + String.join("<br />", packages);
        send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** /ic/<res>/<package with _ for .>.png: a res x res PNG in a colour of the package's own. */
    private void icon(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        for (String pkg : packages) {
            if (path.length == 4 && path[3].equals(pkg.replace('.', '_') + ".png")) {
                int res = Integer.parseInt(path[2]);
                BufferedImage image = new BufferedImage(res, res, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(pkg.hashCode()));
                g.fillRect(0, 0, res, res);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, 200, png.toByteArray());
                return;
            }
        }
        send(ex, 404, new byte[0]);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server by itself: java -cp target/test-classes statsserver.StatsServer stubs/server/stats.properties */
    public static void main(String[] args) throws IOException {
        fromFile(args[0]);
        System.out.println("stats server on http://127.0.0.1:80/");
    }
}
