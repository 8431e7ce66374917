/*
 * Stand-in for the game's online scores server, which can't be had: a small HTTP server on
 * 127.0.0.1 that keeps submitted scores in memory. Run it with `java stubs/ScoreServer.java PORT`
 * and start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so the game's own
 * URLs reach it unchanged.
 *
 * /backend/submitscore.asp?name=..&email=..&score=..  keeps name and score, answers the rank reached
 * /backend/globalhighscore1.asp                       the ten best as "row~~" entries, then "{10"
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer
{
    private final List<String> names = new ArrayList<>();
    private final List<Integer> scores = new ArrayList<>();

    public static void main(final String[] args) throws IOException
    {
        final ScoreServer scoreServer = new ScoreServer();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/submitscore.asp", scoreServer::submit);
        server.createContext("/backend/globalhighscore1.asp", scoreServer::list);
        server.start();
        System.out.println("scores stand-in on 127.0.0.1:" + args[0]);
    }

    // Keeps the score below any equal one already in, and answers the rank it reached
    private synchronized void submit(final HttpExchange exchange) throws IOException
    {
        final Map<String, String> query = query(exchange);
        final int score;
        try
        {
            score = Integer.parseInt(query.get("score"));
        }
        catch (NumberFormatException ex)
        {
            answer(exchange, 400, "Score not sent");
            return;
        }
        int rank = 0;
        while (rank < this.scores.size() && this.scores.get(rank) >= score)
        {
            ++rank;
        }
        this.names.add(rank, query.getOrDefault("name", "").isEmpty() ? "anonymous" : query.get("name"));
        this.scores.add(rank, score);
        answer(exchange, 200, "Your rank: " + (rank + 1));
    }

    // Always the ten best places, with "-" rows for places not yet taken
    private synchronized void list(final HttpExchange exchange) throws IOException
    {
        final StringBuilder body = new StringBuilder();
        for (int i = 0; i < 10; ++i)
        {
            body.append(i < this.scores.size() ? (i + 1) + ". " + this.names.get(i) + " " + this.scores.get(i) : "-").append("~~");
        }
        answer(exchange, 200, body.append('{').append(10).toString());
    }

    private static Map<String, String> query(final HttpExchange exchange)
    {
        final Map<String, String> values = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
        {
            for (final String pair : raw.split("&"))
            {
                final int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(final HttpExchange exchange, final int status, final String text) throws IOException
    {
        final byte[] body = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
