// Stand-in for the vendor's item-list server (googleBilling.ITEMS_URL), for the example and tests only.
// Run: java stubs/itemserver/ItemListServer.java PORT DATA_DIR
// GET /app/item/getitemlist.php?pname=PKG answers the file DATA_DIR/PKG ("sku=points,..."), or "ERR" without one.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ItemListServer {
    public static void main(String[] args) throws IOException {
        File dir = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/item/getitemlist.php", (HttpExchange exchange) -> {
            String query = exchange.getRequestURI().getQuery();
            File file = new File(dir, query == null ? "" : query.replaceFirst("^pname=", ""));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath())
                    : "ERR:NO_ITEM_LIST".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("item-list server on 127.0.0.1:" + args[0]);
    }
}
