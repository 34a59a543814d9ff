// Stand-in for the app's remote config service: serves a local JSON file on 127.0.0.1 only.
package configserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static HttpServer start(int port, Path configFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            byte[] body;
            int code;
            if ("GET".equals(ex.getRequestMethod()) && "/get_app_config".equals(ex.getRequestURI().getPath())) {
                body = Files.readAllBytes(configFile);
                code = 200;
                ex.getResponseHeaders().set("Content-Type", "application/json");
            } else {
                body = new byte[0];
                code = 404;
            }
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/get_app_config");
    }
}
