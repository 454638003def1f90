/*
 * Runs the CoinFlip plug-in inside the stub server and checks its replies, payouts, timing and
 * config handling. Each test calls start first. It may write config.yml into a temporary
 * plugins/CoinFlip folder before the Server constructor enables the plug-in, and then gets the
 * player Steve. Commands go in as text lines through server.handle and ticks are advanced by hand.
 * What Steve receives is compared as plain text, because the stub strips colour codes. Flip
 * results are random, so flipBothWays repeats flips until both a win and a loss have been checked.
 */
package fun.elrelin.coinflip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ess3.api.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.ThrowingConsumer;
import org.junit.jupiter.api.io.TempDir;

class CoinFlipPluginTest {

    /**
     * With animation-duration 0 one tick ends the flip, and with command-cooldown 0 flips can
     * follow each other at once.
     */
    private static final String FAST = "animation-duration: 0\ncommand-cooldown: 0\n";

    @TempDir
    Path dir;
    Server server;
    Player steve;
    Inventory gui;

    /**
     * The file must exist before the Server is built, because the constructor enables the plug-in
     * and it reads its config then; with null nothing is written.
     */
    void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("plugins/CoinFlip"));
            Files.writeString(dir.resolve("plugins/CoinFlip/config.yml"), config);
        }
        server = new Server(dir);
        steve = server.player("Steve");
    }

    /**
     * Clears the list first so the result holds only this line's replies; the returned list is the
     * live one, so later ticks keep adding to it.
     */
    List<String> say(String line) throws Exception {
        steve.getReceived().clear();
        server.handle(line);
        return steve.getReceived();
    }

    /**
     * Also creates the account: until this is called, looking up Steve's balance throws, which the
     * plug-in reports as a balance error.
     */
    void setMoney(String amount) {
        Economy.setMoney(steve.getUniqueId(), new BigDecimal(amount));
    }

    double money() {
        return Economy.getMoneyExact(steve.getUniqueId()).doubleValue();
    }

    // Bets on heads, ends the animation and tells whether the final middle item is heads
    boolean flip() throws Exception {
        // Needs at least 1000 and no pending cooldown; any refusal message would make this list
        // differ and fail here.
        assertEquals(List.of("opens Coin Flip"), say("Steve cf 1000 heads"));
        // Kept in the field so checks passed to flipBothWays can inspect the GUI.
        gui = steve.getOpenInventory().getTopInventory();
        // The middle slot is size / 2, e.g. 27 / 2 = 13, and before any tick it shows heads.
        assertEquals(Material.CREEPER_HEAD, gui.getItem(gui.getSize() / 2).getType());
        // Drops the "opens" message so that after the tick the list holds only result messages.
        steve.getReceived().clear();
        server.tick();
        // The bet was heads, so a heads item in the middle means a win.
        return gui.getItem(gui.getSize() / 2).getType() == Material.CREEPER_HEAD;
    }

    // Flips until both results are seen, checking each
    void flipBothWays(ThrowingConsumer<Boolean> check) throws Throwable {
        Set<Boolean> seen = new HashSet<>();
        // Stops as soon as both outcomes were seen; after 100 flips the loop ends and the
        // assertion below fails instead.
        for (int i = 0; i < 100 && seen.size() < 2; i++) {
            // Reset every round so each flip starts from the same 5000.
            setMoney("5000");
            boolean won = flip();
            seen.add(won);
            // Runs right after the result tick, so it sees the result messages before further
            // ticks.
            check.accept(won);
        }
        assertEquals(2, seen.size());
    }

    @Test
    void enablesWithBothCommandsAndCopiesTheConfig() throws Exception {
        start(null);
        // Both command names give the same help, and no arguments means help.
        assertEquals("=== CoinFlip Commands ===", say("Steve coinflip").get(0));
        assertEquals("=== CoinFlip Commands ===", say("Steve cf").get(0));
        // With no config written, enabling copies the bundled config.yml into the data folder.
        assertTrue(Files.exists(dir.resolve("plugins/CoinFlip/config.yml")));
    }

    @Test
    void helpListsCommandsCooldownAndBets() throws Exception {
        // The cooldown and the bet limits in the help come from this config, with 20000 printed
        // with a grouping comma.
        start("command-cooldown: 5\nmin-bet: 10\nmax-bet: 20000\n");
        List<String> help = List.of("=== CoinFlip Commands ===", "/cf <amount> <heads/tails> - Start a coin flip (5s cooldown)",
            "/cf help - Show this help message", "Min bet: 10 | Max bet: 20,000");
        assertEquals(help, say("Steve cf"));
        assertEquals(help, say("Steve cf help"));
    }

    @Test
    void flipPaysTwiceTheBetOrTakesIt() throws Throwable {
        start(FAST);
        // A second player, to check that the broadcast reaches others too.
        Player alex = server.player("Alex");
        flipBothWays(won -> {
            String broadcast = won ? "Steve won $2,000 from a coin flip!" : "Steve lost $1,000 from a coin flip!";
            // Steve gets the private result first, then the broadcast, then the sound.
            assertEquals(won ? List.of("You won! Your balance has been increased by $2,000!", broadcast, "sound ENTITY_FIREWORK_ROCKET_BLAST")
                : List.of("You lost! $1,000 has been deducted from your balance.", broadcast, "sound ENTITY_IRON_GOLEM_DAMAGE"), steve.getReceived());
            assertEquals(List.of(broadcast), alex.getReceived());
            alex.getReceived().clear();
            // The 1000 bet is taken on starting, 5000 to 4000; a win then adds 2000 to reach 6000,
            // while a loss adds nothing.
            assertEquals(won ? 6000 : 4000, money());
            // The GUI stays open for 19 more ticks after the result...
            for (int tick = 0; tick < 19; tick++) {
                server.tick();
            }
            assertEquals("Coin Flip", steve.getOpenInventory().getTitle());
            server.tick();
            // ...and closes on the 20th, leaving the player's own Crafting view.
            assertEquals("Crafting", steve.getOpenInventory().getTitle());
        });
    }

    @Test
    void tabCompletesAmountsHelpAndChoices() throws Exception {
        start(null);
        // An empty first argument offers the three amounts, as doubles, and help.
        assertEquals(List.of("1000.0", "5000.0", "10000.0", "help"), server.getCommand("cf").tabComplete(steve, "cf", new String[] {""}));
        // Prefix "1" keeps only the amounts starting with it.
        assertEquals("[1000.0, 10000.0]", server.handle("Steve tab cf 1"));
        assertEquals("[tails]", server.handle("Steve tab cf 1000 t"));
    }

    @Test
    void cancelsClicksOnlyInTheCoinFlipInventory() throws Exception {
        start(null);
        setMoney("5000");
        say("Steve cf 1000 heads");
        assertEquals("click cancelled", server.handle("Steve click"));
        // Opening another inventory replaces the open view, and its clicks go through.
        steve.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        assertEquals("click not cancelled", server.handle("Steve click"));
    }

    @Test
    void refusesBadBetsAndOnlyAStartedFlipSetsTheCooldown() throws Exception {
        start(null);
        // The console is refused before any amount or balance check.
        server.handle("console cf 1000 heads");
        assertEquals(List.of("Only players can use this command!"), server.getConsoleSender().getReceived());
        // Steve has no account yet, so the balance lookup fails.
        assertEquals(List.of("Error checking balance!"), say("Steve cf 1000 heads"));
        setMoney("999");
        // Without a choice the usage is shown; only its first line is checked.
        assertEquals("Usage: /cf <amount> <heads/tails>", say("Steve cf 1000").get(0));
        assertEquals(List.of("Invalid amount!"), say("Steve cf lots heads"));
        // In the copied config the bet limits are 1,000 and 10,000.
        assertEquals(List.of("Minimum bet amount is 1,000!"), say("Steve cf 999 heads"));
        assertEquals(List.of("Maximum bet amount is 10,000!"), say("Steve cf 10001 heads"));
        assertEquals(List.of("Please choose either heads or tails!"), say("Steve cf 1000 edge"));
        assertEquals(List.of("You don't have enough money!"), say("Steve cf 1000 heads"));
        setMoney("1000");
        // The choice is matched regardless of case, and this start shows that none of the refusals
        // above set the cooldown.
        assertEquals(List.of("opens Coin Flip"), say("Steve cf 1000 HEADS"));
        // The whole bet is taken when the flip starts, before any tick.
        assertEquals(0, money());
        // Even help is blocked now, and 29 is allowed because a second may pass before the check.
        assertTrue(say("Steve cf help").get(0).matches("You must wait (29|30) seconds before using this command again!"));
    }

    @Test
    void winPastTheEssentialsMaximumIsRefused() throws Exception {
        start(FAST);
        // Bet 1000 leaves 9,999,999,998,999; a 2000 win would make 10,000,000,000,999, over the
        // economy's 10,000,000,000,000 maximum.
        setMoney("9999999999999");
        // Flips until a win; after a loss the balance is simply set back.
        for (int i = 0; i < 100 && !flip(); i++) {
            setMoney("9999999999999");
        }
        assertEquals(List.of("Error: Balance too large!"), steve.getReceived());
        // The refused win also returns the bet, so the balance is what it was before the flip.
        assertEquals(9999999999999d, money());
    }

    @Test
    void configFallsBackAndBroadcastCanBeDisabled() throws Throwable {
        // An invalid slot count, unknown materials and sounds, and broadcast turned off.
        start(FAST + "inventory-slots: 10\nheads-material: NOPE\nwin-sound: NOPE\nlose-sound: BOOM\nbroadcast-enabled: false\n");
        flipBothWays(won -> {
            // 10 slots fall back to 27.
            assertEquals(27, gui.getSize());
            // With no broadcast the sound comes right after the result, and the unknown sounds
            // fall back to the defaults.
            assertEquals(won ? "sound ENTITY_FIREWORK_ROCKET_BLAST" : "sound ENTITY_IRON_GOLEM_DAMAGE", steve.getReceived().get(1));
        });
    }
}
