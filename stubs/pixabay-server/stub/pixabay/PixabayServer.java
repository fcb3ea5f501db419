/*
 * Stand-in for the Pixabay API, for the start and the tests; it is no part of the app. On a
 * loopback port it answers GET /api/?category=C&per_page=N&page=P with a JSON body of N "hits",
 * made from those parameters, and serves each hit's webformatURL and largeImageURL itself as a
 * PNG image in one colour, the same for both sizes of a hit and different from hit to hit.
 */
package stub.pixabay;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class PixabayServer implements AutoCloseable
{
    private final HttpServer server;
    private final String base;
    private final AtomicInteger queries = new AtomicInteger();

    public PixabayServer() throws IOException
    {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/api/", this::answerQuery);
        server.createContext("/images/", this::serveImage);
        server.start();
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The address for the app's setting pixabay.api.url. */
    public String apiUrl()
    {
        return base + "api/";
    }

    /** How many API queries have been answered. */
    public int queries()
    {
        return queries.get();
    }

    @Override
    public void close()
    {
        server.stop(0);
    }

    private void answerQuery(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        // Only category, per_page and page shape the answer; the real Pixabay API also needs a key
        // parameter and searches by q, both of which this stub ignores.
        String category = query.getOrDefault("category", "all").replaceAll("[^A-Za-z]", "");
        // Any per_page is used as given, unlike the real API, which accepts only 3 to 200.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "20"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        StringBuilder hits = new StringBuilder();
        for (int i = 0; i < perPage; i++)
        {
            String name = base + "images/" + category + "-" + page + "-" + i;
            hits.append(i == 0 ? "" : ",").append("{\"id\":").append((page - 1) * perPage + i + 1)
                    .append(",\"webformatURL\":\"").append(name).append("-web.png\"")
                    .append(",\"largeImageURL\":\"").append(name).append("-large.png\"}");
        }
        queries.incrementAndGet();
        // Both counts are always 500 here and each hit has three fields; the real API's counts
        // follow the search, and its hits have many more fields.
        send(exchange, "application/json", ("{\"total\":500,\"totalHits\":500,\"hits\":[" + hits + "]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void serveImage(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        boolean large = path.endsWith("-large.png");
        String hit = path.substring(0, path.lastIndexOf('-'));
        BufferedImage image = new BufferedImage(large ? 960 : 320, large ? 720 : 240, BufferedImage.TYPE_INT_RGB);
        int rgb = hit.hashCode() | 0xFF000000;
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
