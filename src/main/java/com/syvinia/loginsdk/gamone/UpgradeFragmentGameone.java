package com.syvinia.loginsdk.gamone;

/**
 * Upgrades a visitor to a normal account: like the register screen, it asks the server for an
 * account id and shows it.
 */
public class UpgradeFragmentGameone extends RegisterFragmentGameone {
}
