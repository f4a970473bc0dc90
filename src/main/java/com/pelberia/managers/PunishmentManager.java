package com.pelberia.managers;

import com.pelberia.PelbeRia;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

/**
 * Tracks each staff member's in-progress ban (target, duration, reason) in a
 * {@link PendingFlow} and executes the ban once the flow is complete.
 * Cancelling removes the flow.
 */
public class PunishmentManager {

    private final PelbeRia plugin;

    public enum DurationPreset {
        /**
         * Long literals keep each product in long arithmetic. THIRTY_DAYS is 30 × 86,400,000 =
         * 2,592,000,000 ms, which is above the int maximum of 2,147,483,647 and would overflow as
         * an int product. ONE_DAY is 86,400,000 ms.
         */
        ONE_HOUR("1 Hour", 60L * 60L * 1000L),
        ONE_DAY("1 Day", 24L * 60L * 60L * 1000L),
        SEVEN_DAYS("7 Days", 7L * 24L * 60L * 60L * 1000L),
        THIRTY_DAYS("30 Days", 30L * 24L * 60L * 60L * 1000L),
        /**
         * -1 is the value executeBan turns into a null expiry, which gives a ban with no end date.
         */
        PERMANENT("Permanent", -1L),
        CUSTOM("Custom", 0L);

        public final String display;
        public final long millis;
        DurationPreset(String display, long millis) {
            this.display = display;
            this.millis = millis;
        }
    }

    /** Per-staff in-progress punishment flow. */
    public static class PendingFlow {
        public final UUID staffId;
        public final UUID targetId;
        public final String targetName;
        public Long durationMillis;     // null = not chosen yet, -1 = permanent
        public String durationLabel;
        public String reason;
        /**
         * While either flag is set, isAwaitingChat reports true for this staff member.
         */
        public boolean awaitingCustomDuration = false;
        public boolean awaitingCustomReason = false;

        public PendingFlow(UUID staff, UUID target, String name) {
            this.staffId = staff;
            this.targetId = target;
            this.targetName = name;
        }
    }

    /**
     * Flows are keyed by the staff member's UUID, so each staff member has at most one flow.
     */
    private final ConcurrentHashMap<UUID, PendingFlow> flows = new ConcurrentHashMap<>();

    public PunishmentManager(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ─── State ───────────────────────────────────────────────────────────

    public void startFlow(Player staff, OfflinePlayer target) {
        // put replaces any earlier flow for the same staff member. A target with no known name is
        // shown by its UUID string.
        flows.put(staff.getUniqueId(), new PendingFlow(
            staff.getUniqueId(), target.getUniqueId(),
            target.getName() != null ? target.getName() : target.getUniqueId().toString()
        ));
    }

    public PendingFlow getFlow(UUID staffId) {
        return flows.get(staffId);
    }

    public void cancelFlow(UUID staffId) {
        flows.remove(staffId);
    }

    public boolean isAwaitingChat(UUID staffId) {
        PendingFlow f = flows.get(staffId);
        return f != null && (f.awaitingCustomDuration || f.awaitingCustomReason);
    }

    // ─── Executing the ban ───────────────────────────────────────────────

    /**
     * Apply the pending ban of this staff member through the profile ban list
     * and kick the target if they are online.
     */
    public boolean executeBan(Player staff) {
        // A flow must exist and have both a duration and a reason. If any is missing, the flow is
        // left in place so it can still be completed.
        PendingFlow f = flows.get(staff.getUniqueId());
        if (f == null || f.durationMillis == null || f.reason == null) {
            staff.sendMessage(Component.text("Ban flow incomplete — missing duration or reason.", NamedTextColor.RED));
            return false;
        }

        // Refuse to ban OP players.
        OfflinePlayer target = Bukkit.getOfflinePlayer(f.targetId);
        // This refusal discards the flow, so the staff member has to start again.
        if (target.isOp()) {
            staff.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                .append(Component.text("Cannot ban ").color(NamedTextColor.RED))
                .append(Component.text(f.targetName).color(NamedTextColor.WHITE))
                .append(Component.text(" — target is an operator (OP-protected).").color(NamedTextColor.RED)));
            flows.remove(staff.getUniqueId());
            return false;
        }

        // Refuse to ban a STAFF member without pelberia.admin.
        Player targetOnline = Bukkit.getPlayer(f.targetId);
        // hasPermission needs an online Player, so this staff check applies only while the target
        // is online.
        if (targetOnline != null && targetOnline.isOnline()
                && targetOnline.hasPermission("pelberia.staff")
                && !staff.hasPermission("pelberia.admin")) {
            staff.sendMessage(Component.empty()
                .append(Component.text("[PelbeRia] ").color(NamedTextColor.DARK_PURPLE))
                .append(Component.text("Cannot ban another staff member without pelberia.admin.", NamedTextColor.RED)));
            flows.remove(staff.getUniqueId());
            return false;
        }

        // The expiry is counted from the moment of execution, not from when the duration was
        // picked. For example, a one-hour ban executed now expires at now + 3,600,000 ms.
        Date expires = (f.durationMillis == -1L) ? null :
            new Date(System.currentTimeMillis() + f.durationMillis);

        // For a reason "X" and label "1 Hour", this gives "[PelbeRia] X (duration: 1 Hour)". The
        // same text is stored with the ban and shown on the kick screen.
        String banReason = "[PelbeRia] " + f.reason + " (duration: " + f.durationLabel + ")";

        // Profile ban list.
        PlayerProfile profile = target.getPlayerProfile();
        // The profile ban list is keyed by UUID, so the ban stops here without one. The flow is
        // kept.
        if (profile == null || profile.getUniqueId() == null) {
            staff.sendMessage(Component.text("Could not resolve target profile — ban aborted.", NamedTextColor.RED));
            return false;
        }

        try {
            BanList<PlayerProfile> bl = Bukkit.getBanList(BanList.Type.PROFILE);
            // The ban is added before the kick, so a rejoin right after the kick already meets the
            // ban. The source is always recorded as "PelbeRia", not the staff name.
            bl.addBan(profile, banReason, expires, "PelbeRia");

            // If online, kick them with the ban screen.
            kickIfOnline(f.targetId, banReason);

            // Notify staff who initiated.
            notifySuccess(staff, f, "PROFILE-ban");

            // Clean up flow.
            flows.remove(staff.getUniqueId());
            // The flow is removed on this path and on the two refusals, but not on the other
            // failures.
            return true;
        } catch (Throwable t) {
            // Any Throwable is caught here, including failures in the kick or the notifications. A
            // failure after addBan can therefore be reported even though the ban is already
            // recorded.
            staff.sendMessage(Component.text("Ban failed: " + t.getMessage(), NamedTextColor.RED));
            plugin.getLogger().warning("Ban execution failed: " + t);
            return false;
        }
    }

    private void kickIfOnline(UUID targetId, String reason) {
        Player online = Bukkit.getPlayer(targetId);
        // A target who is unknown or offline gets no kick. The ban alone then applies on their
        // next join.
        if (online == null || !online.isOnline()) return;

        online.kick(banScreen(reason));
    }

    /**
     * Ban screen shown to the banned player, both on the kick and when a later login is refused.
     */
    public Component banScreen(String reason) {
        return Component.empty()
            .append(Component.text("███████ ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.text("PelbeRia").color(TextColor.color(0xC084FF)).decorate(TextDecoration.BOLD))
            .append(Component.newline())
            .append(Component.text("███████ ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.newline())
            .append(Component.newline())
            .append(Component.text("✖ BANNED").color(NamedTextColor.RED).decorate(TextDecoration.BOLD))
            .append(Component.newline())
            .append(Component.newline())
            .append(Component.text("You have been removed by ").color(NamedTextColor.GRAY))
            .append(Component.text("PelbeRia").color(TextColor.color(0xC084FF)).decorate(TextDecoration.BOLD))
            .append(Component.newline())
            .append(Component.newline())
            .append(Component.text("Reason: ").color(NamedTextColor.GRAY))
            .append(Component.text(reason).color(NamedTextColor.YELLOW))
            .append(Component.newline())
            .append(Component.newline())
            .append(Component.text("Appeal at: ").color(NamedTextColor.DARK_GRAY))
            .append(Component.text("your-server.example/appeal").color(NamedTextColor.AQUA));
    }

    /**
     * The initiator gets a direct confirmation, other staff get a broadcast, and the console gets
     * a line tagged with the given type.
     */
    private void notifySuccess(Player staff, PendingFlow f, String type) {
        staff.sendMessage(Component.empty()
            .append(Component.text("[PelbeRia] ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.text("✖ Banned ").color(NamedTextColor.RED).decorate(TextDecoration.BOLD))
            .append(Component.text(f.targetName).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD))
            .append(Component.text(" for ").color(NamedTextColor.GRAY))
            .append(Component.text(f.durationLabel).color(NamedTextColor.GOLD).decorate(TextDecoration.BOLD))
            .append(Component.text(" — ").color(NamedTextColor.DARK_GRAY))
            .append(Component.text(f.reason).color(NamedTextColor.YELLOW)));

        // Broadcast to other staff + log.
        Component broadcast = Component.empty()
            .append(Component.text("[PelbeRia] ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.text(staff.getName()).color(NamedTextColor.AQUA))
            .append(Component.text(" banned ").color(NamedTextColor.GRAY))
            .append(Component.text(f.targetName).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD))
            .append(Component.text(" (").color(NamedTextColor.DARK_GRAY))
            .append(Component.text(f.durationLabel).color(NamedTextColor.GOLD))
            .append(Component.text(", ").color(NamedTextColor.DARK_GRAY))
            .append(Component.text(f.reason).color(NamedTextColor.YELLOW))
            .append(Component.text(")").color(NamedTextColor.DARK_GRAY));
        // The broadcast goes only to holders of pelberia.staff, skipping the initiator, who already
        // has a message, and anyone with notifications disabled.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.hasPermission("pelberia.staff")) continue;
            if (p.getUniqueId().equals(staff.getUniqueId())) continue;
            if (plugin.getNotificationManager().isDisabled(p.getUniqueId())) continue;
            p.sendMessage(broadcast);
        }

        // Console log.
        plugin.getLogger().info("[Ban] " + staff.getName() + " banned " + f.targetName
            + " (" + f.durationLabel + ", " + f.reason + ") via " + type);
    }

    /** Announce an unban to the staff member, to other staff and in the log. */
    public void notifyUnban(Player staff, String targetName) {
        staff.sendMessage(Component.empty()
            .append(Component.text("[PelbeRia] ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.text("✓ Unbanned ").color(NamedTextColor.GREEN).decorate(TextDecoration.BOLD))
            .append(Component.text(targetName).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD)));

        Component broadcast = Component.empty()
            .append(Component.text("[PelbeRia] ").color(TextColor.color(0x9B59FF)).decorate(TextDecoration.BOLD))
            .append(Component.text(staff.getName()).color(NamedTextColor.AQUA))
            .append(Component.text(" unbanned ").color(NamedTextColor.GRAY))
            .append(Component.text(targetName).color(NamedTextColor.WHITE).decorate(TextDecoration.BOLD));
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.hasPermission("pelberia.staff")) continue;
            if (p.getUniqueId().equals(staff.getUniqueId())) continue;
            if (plugin.getNotificationManager().isDisabled(p.getUniqueId())) continue;
            p.sendMessage(broadcast);
        }

        plugin.getLogger().info("[Unban] " + staff.getName() + " unbanned " + targetName);
    }

    // ─── Default reasons per check type ──────────────────────────────────

    public static String defaultReasonFor(FlagManager.CheckType checkType) {
        // The result is the check's display name followed by " hacking".
        return checkType.display + " hacking";
    }

    /**
     * Format a duration in milliseconds with the largest whole unit that fits
     * (s, m, h or d), e.g. 90 minutes → "1h".
     */
    public static String formatCustomMillis(long millis) {
        // Every step uses integer division, which truncates. For example, 5,400,000 ms gives 5400
        // s, then 90 m, then 1 h, so "1h". 129,600,000 ms (36 h) gives "1d". Anything under 1000
        // ms, including -1, gives "0s".
        long s = millis / 1000L;
        if (s < 60) return s + "s";
        long m = s / 60;
        if (m < 60) return m + "m";
        long h = m / 60;
        if (h < 24) return h + "h";
        long d = h / 24;
        return d + "d";
    }
}
