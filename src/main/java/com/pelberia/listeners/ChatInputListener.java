package com.pelberia.listeners;

import com.pelberia.PelbeRia;
import com.pelberia.managers.PunishmentManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Takes the typed duration or reason of a ban flow from chat, so it never reaches other players.
 */
public class ChatInputListener implements Listener {

    /** A whole number then a unit: 30m, 5h, 2d, 1w. */
    private static final Pattern DURATION = Pattern.compile("(\\d{1,9})([mhdw])");

    private final PelbeRia plugin;

    public ChatInputListener(PelbeRia plugin) { this.plugin = plugin; }

    @EventHandler
    public void onChat(AsyncChatEvent e) {
        Player staff = e.getPlayer();
        if (!plugin.getPunishmentManager().isAwaitingChat(staff.getUniqueId())) return;
        e.setCancelled(true);
        String text = PlainTextComponentSerializer.plainText().serialize(e.message()).trim();
        // Chat arrives off the main thread; the flow and its GUIs are handled on it.
        Bukkit.getScheduler().runTask(plugin, () -> handle(staff, text));
    }

    private void handle(Player staff, String text) {
        PunishmentManager pm = plugin.getPunishmentManager();
        PunishmentManager.PendingFlow flow = pm.getFlow(staff.getUniqueId());
        if (flow == null) return;
        if (text.equalsIgnoreCase("cancel")) {
            pm.cancelFlow(staff.getUniqueId());
            staff.sendMessage(Component.text("Ban flow cancelled.", NamedTextColor.YELLOW));
        } else if (flow.awaitingCustomDuration) {
            long ms = parseDuration(text);
            // The flag stays set, so the next message is read as a duration again.
            if (ms <= 0) {
                staff.sendMessage(Component.empty()
                    .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                    .append(Component.text("Invalid duration — use e.g. 30m, 5h, 2d, 1w, or type 'cancel'.", NamedTextColor.RED)));
                return;
            }
            flow.durationMillis = ms;
            flow.durationLabel = PunishmentManager.formatCustomMillis(ms);
            flow.awaitingCustomDuration = false;
            plugin.getCategorySelectGUI().open(staff);
        } else if (flow.awaitingCustomReason) {
            flow.reason = text;
            flow.awaitingCustomReason = false;
            plugin.getConfirmBanGUI().open(staff);
        }
    }

    /** The duration in milliseconds, or 0 when the text is not a whole number above 0 and a unit. */
    private static long parseDuration(String text) {
        Matcher m = DURATION.matcher(text.toLowerCase());
        if (!m.matches()) return 0L;
        long unit = switch (m.group(2)) {
            case "m" -> 60_000L;
            case "h" -> PunishmentManager.DurationPreset.ONE_HOUR.millis;
            case "d" -> PunishmentManager.DurationPreset.ONE_DAY.millis;
            default  -> PunishmentManager.DurationPreset.SEVEN_DAYS.millis;
        };
        return Long.parseLong(m.group(1)) * unit;
    }
}
