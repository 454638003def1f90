/*
 * Runs a coin-flip betting game for players on a Bukkit server, reached through /coinflip and /cf.
 * onEnable writes the default config, reads every setting into fields, registers the click
 * listener, and wires one shared CoinFlipCommand as executor and tab completer for both commands.
 * A valid command takes the stake through the Economy API, starts a per-player cooldown and opens
 * a GUI. In the GUI a repeating task swaps the heads and tails items at a slowing pace until the
 * animation time ends, then picks the result, pays out, sends messages and plays sounds. The click
 * listener keeps the GUI's items from being moved.
 */
package fun.elrelin.coinflip;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.ess3.api.Economy;
import net.ess3.api.MaxMoneyException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CoinFlipPlugin extends JavaPlugin implements Listener {

    /**
     * Maps each player's UUID to the millisecond time of their last flip that got past every
     * check. It is written only after the stake is taken, so rejected commands do not start a
     * cooldown.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Held in milliseconds: the config gives seconds, which loadConfig multiplies by 1000.
     */
    private long cooldownTime;
    private int inventorySlots;
    private boolean broadcastEnabled;
    private Material headsMaterial;
    private Material tailsMaterial;
    private String winMessage;
    private String loseMessage;
    private String winBroadcast;
    private String loseBroadcast;
    private double minBet;
    private double maxBet;
    private Sound winSound;
    private Sound loseSound;
    private Sound flipSound;
    /**
     * Milliseconds, converted from the configured seconds the same way as cooldownTime.
     */
    private long animationDuration;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Must run before CoinFlipCommand is built, because its constructor reads headsMaterial
        // and tailsMaterial.
        loadConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // One instance serves both commands, so its item stacks, random source and formatter are
        // shared.
        CoinFlipCommand commandExecutor = new CoinFlipCommand();
        getCommand("coinflip").setExecutor(commandExecutor);
        getCommand("coinflip").setTabCompleter(commandExecutor);
        getCommand("cf").setExecutor(commandExecutor);
        getCommand("cf").setTabCompleter(commandExecutor);
    }

    private void loadConfig() {
        // Load inventory size (must be multiple of 9 between 9 and 54)
        inventorySlots = getConfig().getInt("inventory-slots", 27);
        // A chest inventory needs whole rows of 9. For example, 27 passes, 30 fails the modulo
        // test and 63 is over 54, so both fall back to 27.
        if (inventorySlots % 9 != 0 || inventorySlots < 9 || inventorySlots > 54) {
            inventorySlots = 27;
            getLogger().warning("Invalid inventory-slots in config, using default: 27");
        }

        // Load other configurations
        broadcastEnabled = getConfig().getBoolean("broadcast-enabled", true);
        // For example, the default 30 seconds becomes 30000 ms.
        cooldownTime = getConfig().getLong("command-cooldown", 30) * 1000;
        minBet = getConfig().getDouble("min-bet", 1000);
        maxBet = getConfig().getDouble("max-bet", 10000);
        animationDuration = getConfig().getLong("animation-duration", 7) * 1000;

        // Load materials
        String headsMaterialName = getConfig().getString("heads-material", "CREEPER_HEAD");
        String tailsMaterialName = getConfig().getString("tails-material", "BRUSH");
        // matchMaterial returns null for an unknown name, and getMaterial then substitutes the
        // fallback.
        headsMaterial = getMaterial(headsMaterialName, Material.CREEPER_HEAD);
        tailsMaterial = getMaterial(tailsMaterialName, Material.BRUSH);

        // Load messages
        winMessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("win-message", "&aYou won! Your balance has been increased by ${formatted_amount}!"));
        loseMessage = ChatColor.translateAlternateColorCodes('&', getConfig().getString("lose-message", "&cYou lost! ${formatted_amount} has been deducted from your balance."));
        winBroadcast = ChatColor.translateAlternateColorCodes('&', getConfig().getString("win-broadcast", "&a{player} won ${formatted_amount} from a coin flip!"));
        loseBroadcast = ChatColor.translateAlternateColorCodes('&', getConfig().getString("lose-broadcast", "&c{player} lost ${formatted_amount} from a coin flip!"));

        // Load sounds with fallbacks for invalid sounds
        winSound = getSound(getConfig().getString("win-sound", "ENTITY_FIREWORK_ROCKET_BLAST"), Sound.ENTITY_FIREWORK_ROCKET_BLAST);
        loseSound = getSound(getConfig().getString("lose-sound", "ENTITY_IRON_GOLEM_DAMAGE"), Sound.ENTITY_IRON_GOLEM_DAMAGE);
        flipSound = getSound(getConfig().getString("flip-sound", "ENTITY_EXPERIENCE_ORB_PICKUP"), Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
    }

    private Material getMaterial(String materialName, Material fallback) {
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            getLogger().warning("Invalid material '" + materialName + "' in config, using default: " + fallback.name());
            return fallback;
        }
        return material;
    }

    private Sound getSound(String soundName, Sound fallback) {
        try {
            // Sound.valueOf needs the exact enum constant name and throws IllegalArgumentException
            // for anything else, which is caught below.
            return Sound.valueOf(soundName);
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid sound '" + soundName + "' in config, using default: " + fallback.name());
            return fallback;
        }
    }

    /**
     * An inner class, so it reads the outer plugin's config fields and cooldown map directly.
     */
    public class CoinFlipCommand implements CommandExecutor, TabCompleter {

        private final Random random = new Random();
        /**
         * Both display items are built once and reused in every GUI and every animation frame.
         */
        private final ItemStack headsItem;
        private final ItemStack tailsItem;
        /**
         * Groups thousands and keeps at most two decimals: 1234.5 prints as "1,234.5" and 10000
         * prints as "10,000".
         */
        private final DecimalFormat formatter = new DecimalFormat("#,###.##");

        public CoinFlipCommand() {
            headsItem = new ItemStack(headsMaterial);
            ItemMeta headsMeta = headsItem.getItemMeta();
            headsMeta.setDisplayName(ChatColor.RED + "Heads");
            headsItem.setItemMeta(headsMeta);

            tailsItem = new ItemStack(tailsMaterial);
            ItemMeta tailsMeta = tailsItem.getItemMeta();
            tailsMeta.setDisplayName(ChatColor.GREEN + "Tails");
            tailsItem.setItemMeta(tailsMeta);
        }

        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // A command from the console is answered and reported as handled, so Bukkit does not
            // print the usage text.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Only players can use this command!");
                return true;
            }

            Player player = (Player) sender;
            UUID playerId = player.getUniqueId();
            long currentTime = System.currentTimeMillis();

            // Check cooldown
            if (cooldowns.containsKey(playerId)) {
                long lastUsed = cooldowns.get(playerId);
                long timeSinceLastUse = currentTime - lastUsed;
                
                if (timeSinceLastUse < cooldownTime) {
                    long secondsLeft = (cooldownTime - timeSinceLastUse) / 1000;
                    player.sendMessage(ChatColor.RED + "You must wait " + secondsLeft + " seconds before using this command again!");
                    return true;
                }
            }

            // Handle help command
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                showHelp(player, label);
                return true;
            }

            // From here on, exactly two arguments are required: the amount and the side.
            if (args.length != 2) {
                player.sendMessage(ChatColor.RED + "Usage: /" + label + " <amount> <heads/tails>");
                player.sendMessage(ChatColor.YELLOW + "Use /" + label + " help for more information");
                return true;
            }

            // Check bet amount
            double amount;
            try {
                // parseDouble also accepts forms such as "1e3", which reads as 1000.0. The bounds
                // are inclusive, so a bet equal to minBet or maxBet is allowed.
                amount = Double.parseDouble(args[0]);
                if (amount < minBet) {
                    player.sendMessage(ChatColor.RED + "Minimum bet amount is " + formatter.format(minBet) + "!");
                    return true;
                }
                if (amount > maxBet) {
                    player.sendMessage(ChatColor.RED + "Maximum bet amount is " + formatter.format(maxBet) + "!");
                    return true;
                }
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Invalid amount!");
                return true;
            }

            // Lowercasing lets "HEADS" or "Tails" match.
            String choice = args[1].toLowerCase();
            if (!choice.equals("heads") && !choice.equals("tails")) {
                player.sendMessage(ChatColor.RED + "Please choose either heads or tails!");
                return true;
            }

            // Check if player has enough money
            try {
                // The balance is compared as a double and the stake is subtracted right away,
                // before the animation. Any failure here ends the command without a cooldown or a
                // flip.
                BigDecimal balance = Economy.getMoneyExact(player.getUniqueId());
                if (balance.doubleValue() < amount) {
                    player.sendMessage(ChatColor.RED + "You don't have enough money!");
                    return true;
                }
                Economy.subtract(player.getUniqueId(), BigDecimal.valueOf(amount));
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "Error checking balance!");
                return true;
            }

            // Update cooldown
            cooldowns.put(playerId, currentTime);

            // Start coin flip
            startCoinFlip(player, amount, choice);
            return true;
        }

        @Override
        public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
            if (args.length == 1) {
                // Suggestions are filtered by what has been typed so far. String.valueOf prints
                // doubles with a decimal, so the defaults offer "1000.0", "5000.0" and "10000.0",
                // and typing "5" leaves only "5000.0".
                return Arrays.asList(String.valueOf(minBet), String.valueOf(maxBet/2), String.valueOf(maxBet), "help")
                    .stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
            }
            if (args.length == 2) {
                return Arrays.asList("heads", "tails").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
            }
            return Collections.emptyList();
        }

        private void showHelp(Player player, String label) {
            player.sendMessage(ChatColor.GOLD + "=== CoinFlip Commands ===");
            // The cooldown is converted back to seconds for display.
            player.sendMessage(ChatColor.YELLOW + "/" + label + " <amount> <heads/tails> - Start a coin flip (" + (cooldownTime/1000) + "s cooldown)");
            player.sendMessage(ChatColor.YELLOW + "/" + label + " help - Show this help message");
            player.sendMessage(ChatColor.GRAY + "Min bet: " + formatter.format(minBet) + " | Max bet: " + formatter.format(maxBet));
        }

        private void startCoinFlip(Player player, double amount, String choice) {
            // The title must match the string checked in onInventoryClick, or clicks in this GUI
            // would not be cancelled. middleSlot is 13 for 27 slots, the center of three rows. For
            // 54 slots it is 27, the first slot of the fourth row.
            Inventory gui = Bukkit.createInventory(null, inventorySlots, "Coin Flip");
            int middleSlot = inventorySlots / 2;
            gui.setItem(middleSlot, headsItem);
            player.openInventory(gui);

            // Runs every tick with no initial delay. Each run checks wall-clock time instead of
            // counting ticks.
            new BukkitRunnable() {
                long startTime = System.currentTimeMillis();
                long lastUpdate = startTime;
                boolean isHeadsItem = true;

                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - startTime;

                    // The outcome comes from random.nextBoolean at the end, not from whichever
                    // face the animation last showed.
                    if (elapsedTime >= animationDuration) {
                        // Determine final result
                        boolean isHeads = random.nextBoolean();
                        ItemStack finalItem = isHeads ? headsItem : tailsItem;
                        gui.setItem(middleSlot, finalItem);

                        // Determine win/lose
                        boolean playerWins = (isHeads && choice.equals("heads")) || (!isHeads && choice.equals("tails"));

                        // Update balance
                        try {
                            if (playerWins) {
                                // Because the stake was already subtracted, paying twice the
                                // amount gives a net gain equal to the bet. For example, a 1000
                                // bet changes the balance by -1000 and then +2000.
                                Economy.add(player.getUniqueId(), BigDecimal.valueOf(amount * 2));
                                // The templates are filled in on each flip. {amount} uses the raw
                                // double, such as "2000.0", while {formatted_amount} uses the
                                // formatter, such as "2,000".
                                String message = winMessage
                                    .replace("{player}", player.getName())
                                    .replace("{amount}", String.valueOf(amount * 2))
                                    .replace("{formatted_amount}", formatter.format(amount * 2));
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                                
                                if (broadcastEnabled) {
                                    String broadcast = winBroadcast
                                        .replace("{player}", player.getName())
                                        .replace("{amount}", String.valueOf(amount * 2))
                                        .replace("{formatted_amount}", formatter.format(amount * 2));
                                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', broadcast));
                                }
                                player.playSound(player.getLocation(), winSound, 1.0f, 1.0f);
                            } else {
                                // On a loss no money moves here, because the stake was taken when
                                // the command ran, so the messages report the amount bet.
                                String message = loseMessage
                                    .replace("{player}", player.getName())
                                    .replace("{amount}", String.valueOf(amount))
                                    .replace("{formatted_amount}", formatter.format(amount));
                                player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
                                
                                if (broadcastEnabled) {
                                    String broadcast = loseBroadcast
                                        .replace("{player}", player.getName())
                                        .replace("{amount}", String.valueOf(amount))
                                        .replace("{formatted_amount}", formatter.format(amount));
                                    Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', broadcast));
                                }
                                player.playSound(player.getLocation(), loseSound, 1.0f, 1.0f);
                            }
                        } catch (MaxMoneyException e) {
                            player.sendMessage(ChatColor.RED + "Error: Balance too large!");
                            try {
                                Economy.add(player.getUniqueId(), BigDecimal.valueOf(amount));
                            } catch (Exception ignored) {
                            }
                        } catch (Exception e) {
                            // For other failures the player only sees a message; no refund is
                            // attempted on this path.
                            player.sendMessage(ChatColor.RED + "Error updating balance!");
                        }

                        // Close inventory after delay
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                player.closeInventory();
                            }
                        }.runTaskLater(CoinFlipPlugin.this, 20L);

                        // Stops the repeating task so the result is decided and paid only once.
                        cancel();
                        return;
                    }

                    // Enhanced animation with increasing delay
                    double progress = (double) elapsedTime / animationDuration;
                    long minDelay = 50;  // Start fast
                    long maxDelay = 500; // End slow
                    long delay = (long)(minDelay + (maxDelay - minDelay) * progress);

                    // lastUpdate starts equal to startTime, so the first run, with 0 ms elapsed
                    // against a 50 ms delay, does not swap yet.
                    if (currentTime - lastUpdate >= delay) {
                        isHeadsItem = !isHeadsItem;
                        gui.setItem(middleSlot, isHeadsItem ? headsItem : tailsItem);
                        player.playSound(player.getLocation(), flipSound, 1.0f, 1.0f);
                        lastUpdate = currentTime;
                    }
                }
            }.runTaskTimer(CoinFlipPlugin.this, 0L, 1L);
        }
    }

    /**
     * Matches by title only, so clicks are cancelled in any inventory view titled "Coin Flip",
     * which stops players from taking the display items.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getView().getTitle().equals("Coin Flip")) {
            event.setCancelled(true);
        }
    }
}
