/*
 * Stand-in for the Kakao local address search API (https://dapi.kakao.com/v2/local/search/address.json),
 * which can't be reached here: a small HTTPS server on 127.0.0.1:443 that answers ?query= from
 * kakao-local-addresses.tsv in the API's JSON shape, and 401 without a KakaoAK key. Its key is the trust store that the test JVM
 * is given (javax.net.ssl.trustStore), and a hosts file points dapi.kakao.com at this machine.
 */
package kakaolocal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KakaoLocalApiServer {

    private static final String PATH = "/v2/local/search/address.json";

    /**
     * Starts the server in a JVM of its own (Robolectric's sandbox is no place for it), once per
     * test JVM, and ends it when this JVM exits.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("kakaolocal.server") != null) {
            return;
        }
        File classes = new File(KakaoLocalApiServer.class.getResource("/kakao-local-addresses.tsv").toURI()).getParentFile();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes.getPath(),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                KakaoLocalApiServer.class.getName()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(line)) {
            throw new IllegalStateException("stub server did not start: " + line);
        }
        System.setProperty("kakaolocal.server", "started");
    }

    public static void main(String[] args) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, KakaoLocalApiServer::handle);
        server.start();
        System.out.println("ready");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty key after "KakaoAK " is accepted here, whereas the Kakao API answers 401
        // to a key it does not recognise.
        if (auth == null || !auth.startsWith("KakaoAK ") || auth.substring(8).trim().isEmpty()) {
            send(exchange, 401, "{\"errorType\":\"AccessDeniedError\",\"message\":\"no KakaoAK authorization\"}");
            return;
        }
        String query = "";
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("query=")) {
                    query = URLDecoder.decode(pair.substring(6), "UTF-8");
                }
            }
        }
        List<String> documents = new ArrayList<>();
        String wanted = compact(query);
        if (!wanted.isEmpty()) {
            for (String[] entry : entries()) {
                String name = compact(entry[0]);
                if (name.contains(wanted) || wanted.contains(name)) {
                    // Each document here carries only address_name, x and y, while the Kakao API's
                    // documents also carry address_type and the address and road_address objects.
                    documents.add("{\"address_name\":\"" + entry[0].replace("\"", "\\\"") + "\",\"x\":\""
                            + entry[1] + "\",\"y\":\"" + entry[2] + "\"}");
                }
            }
        }
        // is_end is always true and both counts equal the number of documents, because page and
        // size parameters are ignored; the Kakao API pages its results.
        send(exchange, 200, "{\"documents\":[" + String.join(",", documents) + "],\"meta\":{\"total_count\":"
                + documents.size() + ",\"pageable_count\":" + documents.size() + ",\"is_end\":true}}");
    }

    private static String compact(String text) {
        return text.replaceAll("\\s+", "");
    }

    private static List<String[]> entries() throws IOException {
        List<String[]> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                KakaoLocalApiServer.class.getResourceAsStream("/kakao-local-addresses.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    entries.add(line.split("\t"));
                }
            }
        }
        return entries;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
