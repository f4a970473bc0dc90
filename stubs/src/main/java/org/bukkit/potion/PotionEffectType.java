// Stand-in for the Paper server: the potion effects the plugin reads.
package org.bukkit.potion;

public enum PotionEffectType { SPEED, JUMP_BOOST, HASTE, CONDUIT_POWER, DOLPHINS_GRACE, LEVITATION, SLOW_FALLING }
