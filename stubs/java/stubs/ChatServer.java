package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live support chat server that the app's chat client (LivePersonChatService)
 * talks to under /api/account/SITE/chat/. Not a live agent: a request opens a chat that an agent
 * joins at once; it keeps every line, answers each visitor line with an agent line that names what
 * it received, lists the lines after a given one with the chat's state, and ends the chat when
 * asked.
 */
public class ChatServer {

    private static final String AGENT = "Agent";

    private static final class Chat {
        final String site;
        /** {by, text}; line n is entry n - 1. */
        final List<String[]> lines = new ArrayList<>();
        boolean ended;

        Chat(String site) {
            this.site = site;
        }
    }

    private final Map<String, Chat> chats = new LinkedHashMap<>();

    ChatServer(StandIn standIn) {
        standIn.on("/api/account/", this::chat);
    }

    private synchronized void chat(StandIn.Request request) {
        request.contentType = "application/xml";
        // "", "api", "account", site, "chat", then "request" or id and "line" | "events" | "end"
        String[] parts = request.path.split("/");
        if (parts.length == 6 && parts[4].equals("chat") && parts[5].equals("request") && request.method.equals("POST")) {
            String id = String.valueOf(chats.size() + 1);
            Chat chat = new Chat(parts[3]);
            chat.lines.add(new String[] {AGENT, AGENT + " has joined chat " + id + " of site " + chat.site + "."});
            chats.put(id, chat);
            request.reply("<chat id=\"" + id + "\"/>");
            return;
        }
        Chat chat = parts.length == 7 && parts[4].equals("chat") ? chats.get(parts[5]) : null;
        if (chat == null || !chat.site.equals(parts[3])) {
            request.reply(404, "<error>no such chat</error>");
        } else if (parts[6].equals("events") && request.method.equals("GET")) {
            int from = Integer.parseInt(request.field("from") == null ? "0" : request.field("from"));
            StringBuilder xml = new StringBuilder("<events state=\"" + (chat.ended ? "ended" : "chatting") + "\">");
            for (int n = from + 1; n <= chat.lines.size(); n++)
                xml.append("<event id=\"").append(n).append("\" by=\"").append(escape(chat.lines.get(n - 1)[0]))
                        .append("\">").append(escape(chat.lines.get(n - 1)[1])).append("</event>");
            request.reply(xml.append("</events>").toString());
        } else if (parts[6].equals("line") && request.method.equals("POST")) {
            String text = request.field("text");
            if (chat.ended || text == null) {
                request.reply(409, "<error>" + (chat.ended ? "chat ended" : "no text") + "</error>");
                return;
            }
            chat.lines.add(new String[] {"You", text});
            chat.lines.add(new String[] {AGENT, "Received: " + text});
            request.reply("<line id=\"" + (chat.lines.size() - 1) + "\"/>");
        } else if (parts[6].equals("end") && request.method.equals("POST")) {
            chat.ended = true;
            request.reply("<chat id=\"" + parts[5] + "\" state=\"ended\"/>");
        } else {
            request.reply(404, "<error>no such request</error>");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
