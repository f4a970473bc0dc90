package com.pelberia.listeners;

import com.pelberia.PelbeRia;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Hands block breaks to the break and xray checks, and placements to FastPlace and Scaffold.
 */
public class BlockBreakListener implements Listener {

    private final PelbeRia plugin;

    public BlockBreakListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onBreak(BlockBreakEvent e) {
        plugin.getBlockBreakChecks().onBreak(e);
        // Runs second, so that a break Nuker cancelled is skipped by the xray check.
        plugin.getXrayChecks().onBreak(e);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e) {
        plugin.getBlockBreakChecks().onPlace(e.getPlayer(), e.getBlockPlaced());
        plugin.getMovementChecks().onPlace(e.getPlayer(), e.getBlockPlaced(), e.getBlockAgainst());
    }
}
