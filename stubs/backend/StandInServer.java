// Stand-in for the shop's PHP backend (/SgApp/client/User/Json*.php) and its image hosts, which
// can't be had here: a small HTTP server on 127.0.0.1 that the start and the tests run in-process.
package backend;

import com.ralvovia.sgframelibrary.service.sige.SgServiceConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer implements HttpHandler {
    /** Every image path is answered with this 8x8 plain PNG (web pages and the update package aside). */
    private static final byte[] PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM405GGFTEMLQkARs1ugTnuEAgAAAAASUVORK5CYII=", 0);

    public final Store store;
    private final HttpServer server;

    public StandInServer() throws IOException {
        store = new Store(read(StandInServer.class.getResourceAsStream("seed.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The settings that point the app here: a proxy for its fixed http:// hosts, and the library's base URL. */
    public void pointAppHere() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        SgServiceConfig.setRootUrl("http://127.0.0.1:" + getPort());
        SgServiceConfig.setBaseUrl(SgServiceConfig.rootUrl + "/SgApp");
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = PNG;
        String type = "image/png";
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String page = path.endsWith("details.php") ? Shop.detailsPage(store, params.get("id"))
                : path.endsWith("article.php") ? Extras.articlePage(store, params.get("id"))
                : path.endsWith("customerService.php") ? Extras.servicePage(store) : null;
        if (path.contains("/client/User/Json") && path.endsWith(".php")) {
            String api = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                parseMultipart(read(exchange.getRequestBody()), contentType.substring(contentType.indexOf("boundary=") + 9), params);
            } else {
                parse(new String(read(exchange.getRequestBody()), "UTF-8"), params);
            }
            JSONObject reply;
            try {
                reply = store.answer(api, params);
            } catch (Exception e) {
                reply = Store.fail(-1, "参数错误");
            }
            System.out.println("stand-in backend: " + api + " " + params + " -> " + reply);
            body = reply.toString().getBytes("UTF-8");
            type = "application/json; charset=utf-8";
        } else if (path.endsWith(".apk") && Frame.releasePackage(store, path) != null) {
            body = Frame.releasePackage(store, path);
            type = "application/vnd.android.package-archive";
        } else if (page != null) {
            body = page.getBytes("UTF-8");
            type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text parts as params; a file part's bytes as an ISO-8859-1 string under its name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
        String all = new String(body, "ISO-8859-1");
        for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(end + 4, part.length() - 2);
            params.put(key, part.lastIndexOf("filename=\"", end) >= 0 ? value : new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
