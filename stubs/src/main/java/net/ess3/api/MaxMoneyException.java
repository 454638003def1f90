// Replacement for the Essentials economy: thrown when a balance would pass the maximum.
package net.ess3.api;

public class MaxMoneyException extends Exception {
}
