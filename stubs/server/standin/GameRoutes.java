package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in game server (/game/): serves the game page and its files from the test data folder
 * stubs/data/game/ (relative to the project root, the working directory); 404 when a file is not
 * there.
 */
public class GameRoutes implements HttpHandler {

    static final Path ROOT = Paths.get("stubs", "data", "game").toAbsolutePath().normalize();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.receive(exchange);
        String path = exchange.getRequestURI().getPath().substring("/game/".length());
        Path file = ROOT.resolve(path).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            StandInServer.reply(exchange, 404, "text/plain", "not found: " + path);
            return;
        }
        StandInServer.reply(exchange, 200, type(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String type(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
