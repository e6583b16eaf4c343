// Stand-in for the questionnaire server, which can't be had here: it takes the form that
// SubmitAnswersTask posts to /answer.php, checks it, keeps the answers (one line each,
// tab-separated: PKEY USER TIME QID ANSWER FREE) in a file and answers "OK", or "NG: why".
// Run: java stubs/AnswerServer.java [port, 0 for any free one] [answers file]
// and point the app's setting "answerUrl" at the address it prints.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AnswerServer {
    private static String answersFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        answersFile = args.length > 1 ? args[1] : "answers.tsv";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/answer.php", AnswerServer::answer);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/answer.php");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = "POST".equals(exchange.getRequestMethod())
                    ? keep(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                    : "NG: POST only";
        } catch (IllegalArgumentException e) {
            reply = "NG: " + e.getMessage();
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.equals("OK") ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String field(Map<String, String> fields, String name, boolean number) {
        String value = fields.get(name);
        if (value == null || (number && !value.matches("-?\\d+"))) {
            throw new IllegalArgumentException(name + (value == null ? " missing" : " not a number"));
        }
        return value.replaceAll("[\t\r\n]", " ");
    }

    private static synchronized String keep(Map<String, String> fields) throws IOException {
        String pkey = field(fields, "PKEY", false);
        String user = field(fields, "USER", false);
        if (pkey.isEmpty() || user.isEmpty()) {
            throw new IllegalArgumentException("PKEY and USER must not be empty");
        }
        String head = pkey + "\t" + user + "\t" + fields.getOrDefault("TIME", "");
        int num = Integer.parseInt(field(fields, "NUM", true));
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < num; i++) {
            lines.append(head).append('\t').append(field(fields, "QID" + i, true)).append('\t')
                    .append(field(fields, "ANSWER" + i, true)).append('\t').append(field(fields, "FREE" + i, false))
                    .append('\n');
        }
        try (Writer writer = new FileWriter(answersFile, StandardCharsets.UTF_8, true)) {
            writer.write(lines.toString());
        }
        return "OK";
    }
}
