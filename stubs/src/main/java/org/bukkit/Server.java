// Stand-in for the Minecraft server: loads the plug-in, runs its tasks 20 ticks a second and
// takes lines for players and the console from standard input (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.ess3.api.Economy;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface; this class itself loads one plug-in from plugin.yml, runs
 * scheduled tasks and feeds it command lines.
 */
public class Server {

    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    // Each task's next tick and period (0 for once)
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("console");
    private long currentTick;

    // Enables the plug-in that plugin.yml names, with the data folder plugins/<name>/ under root
    @SuppressWarnings("unchecked")
    public Server(Path root) throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, root.resolve("plugins").resolve((String) description.get("name")));
        plugin.onEnable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /**
     * Returns nothing, where Bukkit gives the number of recipients.
     */
    public void broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    public void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
    }

    public void cancel(BukkitRunnable task) {
        tasks.remove(task);
    }

    public void tick() {
        currentTick++;
        for (BukkitRunnable task : tasks.keySet().toArray(new BukkitRunnable[0])) {
            long[] timing = tasks.get(task);
            if (timing != null && timing[0] <= currentTick) {
                if (timing[1] > 0) {
                    timing[0] += timing[1];
                } else {
                    tasks.remove(task);
                }
                task.run();
            }
        }
    }

    // "<player|console> <command> [args]", "<player> tab <command> [args]", "<player> click",
    // "money <player> [amount]"; gives what is to be printed, or null
    public String handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        if (words[0].equals("money")) {
            UUID uuid = player(words[1]).getUniqueId();
            if (words.length > 2) {
                Economy.setMoney(uuid, new BigDecimal(words[2]));
                return null;
            }
            return words[1] + " has " + Economy.getMoneyExact(uuid).toPlainString();
        }
        CommandSender sender = words[0].equals("console") ? console : player(words[0]);
        if (words[1].equals("click")) {
            InventoryClickEvent event = new InventoryClickEvent(((Player) sender).getOpenInventory());
            pluginManager.callEvent(event);
            return event.isCancelled() ? "click cancelled" : "click not cancelled";
        }
        int at = words[1].equals("tab") ? 2 : 1;
        PluginCommand command = getCommand(words[at]);
        String[] args = Arrays.copyOfRange(words, at + 1, words.length);
        if (at == 2) {
            return command.tabComplete(sender, words[at], args).toString();
        }
        command.execute(sender, words[at], args);
        return null;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.start();
        while (reader.isAlive() || !lines.isEmpty() || !server.tasks.isEmpty()) {
            for (String line; (line = lines.poll()) != null; ) {
                try {
                    String output = line.isBlank() ? null : server.handle(line);
                    if (output != null) {
                        System.out.println(output);
                    }
                } catch (Exception e) {
                    System.out.println("Error: " + e);
                }
            }
            server.tick();
            Thread.sleep(50);
        }
    }
}
