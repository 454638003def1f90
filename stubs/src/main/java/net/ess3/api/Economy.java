// Replacement for the Essentials economy: balances kept per UUID while the server runs.
package net.ess3.api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Economy {

    // Essentials' default max-money
    private static final BigDecimal MAX_MONEY = new BigDecimal("10000000000000");
    private static final Map<UUID, BigDecimal> balances = new HashMap<>();

    public static BigDecimal getMoneyExact(UUID uuid) {
        BigDecimal balance = balances.get(uuid);
        if (balance == null) {
            throw new IllegalArgumentException("No Essentials account for " + uuid);
        }
        return balance;
    }

    public static void setMoney(UUID uuid, BigDecimal balance) {
        balances.put(uuid, balance);
    }

    public static void add(UUID uuid, BigDecimal amount) throws MaxMoneyException {
        BigDecimal balance = getMoneyExact(uuid).add(amount);
        if (balance.compareTo(MAX_MONEY) > 0) {
            throw new MaxMoneyException();
        }
        setMoney(uuid, balance);
    }

    /**
     * Goes below zero freely; Essentials throws NoLoanPermittedException unless loans are allowed.
     */
    public static void subtract(UUID uuid, BigDecimal amount) {
        setMoney(uuid, getMoneyExact(uuid).subtract(amount));
    }
}
