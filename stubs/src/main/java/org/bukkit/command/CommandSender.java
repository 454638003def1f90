// Bukkit API stand-in.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

// Prints what it receives as "[name] text", colour codes removed, and keeps it.
public class CommandSender {

    private final String name;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getReceived() {
        return received;
    }

    public void sendMessage(String message) {
        String text = message.replaceAll("\u00a7.", "");
        received.add(text);
        System.out.println("[" + name + "] " + text);
    }
}
