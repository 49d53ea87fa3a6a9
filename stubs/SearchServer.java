/*
 * Stand-in for the maker's online crossword search server, which can't be had. Run as
 *   java stubs/SearchServer.java <port> [american word list] [british word list]
 * It answers GET ?p=<pattern>[&us=true] (letters a to z, '*' for any letter) with the matching
 * words of the American (us=true) or British list, sorted, one a line; a trailing '*' marks a
 * word that the other list lacks.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class SearchServer
{
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        TreeSet<String> american = load(args.length > 1 ? args[1] : "/usr/share/dict/american-english");
        TreeSet<String> british = load(args.length > 2 ? args[2] : "/usr/share/dict/british-english");

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, american, british));
        server.start();
        System.out.println("Search server on port " + port + ": " + american.size() + " American and " + british.size() + " British words");
    }

    /** The lower-case words of a to z only, one a line. */
    static TreeSet<String> load(String path) throws IOException
    {
        TreeSet<String> words = new TreeSet<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1))
            if (line.matches("[a-z]+"))
                words.add(line);
        return words;
    }

    static void answer(HttpExchange exchange, TreeSet<String> american, TreeSet<String> british) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }

        String pattern = query.get("p");
        int status = 200;
        StringBuilder body = new StringBuilder();
        if (pattern == null || !pattern.matches("[a-z*]+"))
        {
            status = 400;
            body.append("p must be letters a to z and '*'\n");
        }
        else
        {
            boolean us = "true".equals(query.get("us"));
            TreeSet<String> chosen = us ? american : british;
            TreeSet<String> other = us ? british : american;
            for (String word : chosen)
                if (matches(word, pattern))
                    body.append(word).append(other.contains(word) ? "" : "*").append('\n');
        }

        byte[] bytes = body.toString().getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    static boolean matches(String word, String pattern)
    {
        if (word.length() != pattern.length())
            return false;
        for (int i = 0; i < pattern.length(); i++)
            if (pattern.charAt(i) != '*' && pattern.charAt(i) != word.charAt(i))
                return false;
        return true;
    }
}
