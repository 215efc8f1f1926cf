/*
 * Stand-in for the helpdesk server that the app calls (the real one can't be reached here): a
 * small working server on the JDK's com.sun.net.httpserver, with its accounts and tickets kept in
 * memory. It serves the endpoints named in com.renritia.web.Urls with the fields that the app's
 * response classes read. A reset password is printed on this console in place of a mail.
 *
 * Start:  java stubs/server/HelpdeskServer.java 8080
 * then run the app with the system property renritia.base=http://127.0.0.1:8080
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpdeskServer {

    static class Account {
        String firstName, lastName, email, password;
    }

    static class Article {
        int id;
        String subject, body, from;
    }

    static class Ticket {
        int id;
        String title, number, type, status, created, user;
        List<Article> articles = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Ticket> tickets = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastArticleId;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HelpdeskServer helpdesk = new HelpdeskServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", helpdesk::handle);
        server.start();
        System.out.println("Helpdesk stand-in listening on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = exchange.getRequestURI().getPath();
        System.out.println(exchange.getRequestMethod() + " " + path + " " + params.keySet());

        Object answer;
        switch (path) {
            case "/login.php": answer = login(params); break;
            case "/sign_up.php": answer = signUp(params); break;
            case "/reset_password.php": answer = resetPassword(params); break;
            case "/change_password.php": answer = changePassword(params); break;
            case "/new_ticket.php": answer = newTicket(params); break;
            case "/get_all_tickets.php": answer = ticketList(params); break;
            case "/get_ticket_by_number.php": answer = ticketDetails(params); break;
            case "/update_ticket.php": answer = reply(params); break;
            default: answer = null;
        }

        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : json(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object login(Map<String, String> p) {
        Account account = accounts.get(key(p.get("email")));
        boolean valid = account != null && account.password.equals(p.get("password"));
        return Map.of("login", valid ? 1 : 0);
    }

    private Object signUp(Map<String, String> p) {
        String key = key(p.get("email"));
        if (key.isEmpty() || accounts.containsKey(key)) {
            return Map.of("signup", 1);
        }
        Account account = new Account();
        account.firstName = p.getOrDefault("first_name", "");
        account.lastName = p.getOrDefault("last_name", "");
        account.email = p.get("email");
        account.password = p.getOrDefault("password", "");
        accounts.put(key, account);
        return Map.of("signup", 3);
    }

    private Object resetPassword(Map<String, String> p) {
        Account account = accounts.get(key(p.get("email")));
        if (account == null) {
            return Map.of("reset_password", 0);
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        account.password = password.toString();
        System.out.println("Mail to " + account.email + ": your new password is " + account.password);
        return Map.of("reset_password", 1);
    }

    private Object changePassword(Map<String, String> p) {
        Account account = accounts.get(key(p.get("email")));
        if (account == null || p.get("password") == null) {
            return Map.of("change_password", false);
        }
        account.password = p.get("password");
        return Map.of("change_password", true);
    }

    private Object newTicket(Map<String, String> p) {
        Ticket ticket = new Ticket();
        ticket.id = tickets.size() + 1;
        ticket.title = p.getOrDefault("Title", "");
        ticket.type = p.getOrDefault("Type", "");
        ticket.status = "open";
        ticket.user = key(p.get("user"));
        Date now = new Date();
        ticket.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        ticket.number = new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%06d", ticket.id);
        Article article = addArticle(ticket, p.get("Subject"), p.get("Body"), p.get("user"));
        tickets.put(ticket.id, ticket);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("TicketID", ticket.id);
        answer.put("ArticleID", article.id);
        answer.put("TicketNumber", ticket.number);
        return answer;
    }

    private Object ticketList(Map<String, String> p) {
        String user = key(p.get("user"));
        List<Integer> ids = new ArrayList<>();
        for (Ticket ticket : tickets.values()) {
            if (ticket.user.equals(user)) {
                ids.add(0, ticket.id);
            }
        }
        return Map.of("TicketID", ids);
    }

    private Object ticketDetails(Map<String, String> p) {
        Ticket ticket = ticket(p.get("ticket"));
        if (ticket == null) {
            return null;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Id", ticket.id);
        answer.put("Title", ticket.title);
        answer.put("TicketNumber", ticket.number);
        answer.put("Type", ticket.type);
        answer.put("Status", ticket.status);
        answer.put("Created", ticket.created);
        List<Object> ids = new ArrayList<>(), subjects = new ArrayList<>(), bodies = new ArrayList<>(), senders = new ArrayList<>();
        for (Article article : ticket.articles) {
            ids.add(article.id);
            subjects.add(article.subject);
            bodies.add(article.body);
            senders.add(article.from);
        }
        // One article is sent as single values, several as arrays
        boolean single = ids.size() == 1;
        answer.put("Article", single ? ids.get(0) : ids);
        answer.put("Subject", single ? subjects.get(0) : subjects);
        answer.put("Body", single ? bodies.get(0) : bodies);
        answer.put("From", single ? senders.get(0) : senders);
        return answer;
    }

    private Object reply(Map<String, String> p) {
        Ticket ticket = ticket(p.get("TicketId"));
        if (ticket == null) {
            return null;
        }
        return Map.of("ArticleID", addArticle(ticket, p.get("Subject"), p.get("Body"), p.get("email")).id);
    }

    private Article addArticle(Ticket ticket, String subject, String body, String email) {
        Account account = accounts.get(key(email));
        Article article = new Article();
        article.id = ++lastArticleId;
        article.subject = subject == null ? "" : subject;
        article.body = body == null ? "" : body;
        String name = account == null ? email : account.firstName + " " + account.lastName;
        article.from = name + " <" + email + ">";
        ticket.articles.add(article);
        return article;
    }

    private Ticket ticket(String id) {
        try {
            return tickets.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey().toString())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }
}
