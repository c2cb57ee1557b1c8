/*
 * Stand-in for the two servers the app talks to and that can't be had here: the API server of
 * QuicksaveApi and the photo site whose post pages and media QuicksaveDownloader reads.
 * It serves a data folder over HTTP on 127.0.0.1 (JDK only):
 *   GET  any path with /p/<id>        the post page <data>/<id>.html
 *   GET  /instasave/check_version     <data>/version.json
 *   POST /savebyid, form dattran_id   the media of that id's page as JSON; 404 when it has none
 *   GET  /<path>                      the file <data>/<path> (photos, videos, avatars)
 * Start: java stubs/QuickStub.java 18080 stubs/data
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class QuickStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("QuickStub serving " + args[1] + " on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, data));
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type;
        if (path.equals("/savebyid")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String id = URLDecoder.decode(form.replaceAll(".*dattran_id=([^&]*).*", "$1"), UTF_8);
            Path page = data.resolve(id + ".html");
            if (Files.isRegularFile(page)) {
                body = answer(id, Files.readString(page));
            }
            type = "application/json";
        } else {
            Path file = path.contains("/p/") ? data.resolve(path.replaceAll(".*/p/([^/]*).*", "$1") + ".html")
                    : path.equals("/instasave/check_version") ? data.resolve("version.json")
                    : data.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            type = URLConnection.guessContentTypeFromName(file.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /**
     * The page's photo, video and author as the fields of QuickPhoto2; null when it has no photo.
     */
    static byte[] answer(String id, String page) {
        String url = meta(page, "og:image");
        String video = meta(page, "og:video");
        Matcher author = Pattern.compile("@([\\w.]+)").matcher(String.valueOf(meta(page, "og:description")));
        if (url == null) {
            return null;
        }
        return ("{\"photoId\":\"" + id + "\",\"url\":\"" + url + "\",\"type\":\"" + (video == null ? "photo" : "video")
                + (video == null ? "" : "\",\"videoUrl\":\"" + video)
                + (author.find() ? "\",\"authorName\":\"" + author.group(1) : "") + "\"}").getBytes(UTF_8);
    }

    static String meta(String page, String property) {
        Matcher m = Pattern.compile("property=\"" + property + "\" content=\"([^\"]*)\"").matcher(page);
        return m.find() ? m.group(1) : null;
    }
}
