package com.dalderen.websocket.stomp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StompFrame {
    private String command;
    private Map<String, String> headers;
    private String body;

    public StompFrame(String command, Map<String, String> headers, String body) {
        this.command = command;
        this.headers = headers == null ? new HashMap<>() : headers;
        this.body = body == null ? "" : body;
    }

    public static StompFrame parse(String message) {
        List<String> lines = new ArrayList<>(Arrays.asList(message.split("\n")));
        while (lines.size() > 0 && lines.get(0).equals("")) {
            lines.remove(0);
        }

        String command = lines.get(0);
        Map<String, String> headers = new HashMap<>();
        String body = "";

        lines.remove(0);

        boolean inBody = false;
        int bodyLines = 0;
        for (String line : lines) {
            if (inBody) {
                if (bodyLines++ > 0) {
                    body += "\n";
                }
                for (Character ch : line.toCharArray()) {
                    if (!ch.equals('\u0000')) {
                        body += ch;
                    }
                }
            } else {
                if (line.equals("")) {
                    inBody = true;
                } else {
                    String[] parts = line.split(":", 2);
                    headers.put(parts[0], parts[1]);
                }
            }
        }
        return new StompFrame(command, headers, body);
    }

    public static String build(String command, Map<String, String> stompHeaders, String stompBody) {
        StompFrame frame = new StompFrame(command, stompHeaders, stompBody);
        return frame.serialize();
    }

    private String serialize() {
        String lines = command + "\n";

        for (String key : headers.keySet()) {
            lines += key + ":" + headers.get(key);
            lines += "\n";
        }

        lines += "\n";
        lines += body;
        lines += "\0";

        return lines;
    }

    public String getBody() {
        return body;
    }

    public String getCommand() {
        return command;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
