package com.pelberia.managers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelberia.PelbeRia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Checks the Spiget API for newer versions of PelbeRia and notifies ops and staff.
 *
 * <p>The notification is an Adventure {@link Component} framed by "=" dividers,
 * with a clickable, hoverable link to the SpigotMC resource page.</p>
 */
public class UpdateCheck {

    /**
     * RESOURCE_ID feeds both URLs below.
     */
    private static final int    RESOURCE_ID = 137502;
    private static final String SPIGET_API =
            "https://api.spiget.org/v2/resources/" + RESOURCE_ID + "/versions";
    private static final String SPIGOTMC_URL =
            "https://www.spigotmc.org/resources/soul-ac." + RESOURCE_ID + "/";

    private final PelbeRia plugin;

    /**
     * Stays -1 until a fetch succeeds. Failed or empty fetches leave all three fields at their
     * previous values.
     */
    private int     versionsBehind = -1;   // -1 = not yet checked
    private String  latestVersion  = "";
    private boolean checked        = false;

    /** Box inner width in chars. */
    private static final int BOX_WIDTH = 50;

    public UpdateCheck(PelbeRia plugin) {
        this.plugin = plugin;
    }

    // ── Public API ─────────────────────────────────────────────────────────

    /** Asynchronously fetch the version list. Safe to call on the main thread. */
    public void checkAsync() {
        // doCheck does blocking network I/O, so it runs on a scheduler worker thread and never on
        // the server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::doCheck);
    }

    /**
     * Schedule a repeating check every 2 hours; the first run happens after 2 hours.
     * Call this once after the plugin is fully enabled.
     */
    public void startRepeatingCheck() {
        // 2 hours = 7200 seconds = 144000 ticks
        long twoHoursTicks = 20L * 60 * 60 * 2;
        // Delay and period are both 144000 ticks, which is 2 hours at 20 ticks per second. Call
        // checkAsync separately for an immediate result.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin,
                this::doCheck, twoHoursTicks, twoHoursTicks);
        plugin.getLogger().info("[UpdateCheck] Repeating update check scheduled every 2 hours.");
    }

    // ── Internal fetch ─────────────────────────────────────────────────────

    private void doCheck() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    plugin.getConfig().getString("update-check.url", SPIGET_API)).openConnection();
            conn.setRequestProperty("User-Agent", "PelbeRia/" + plugin.getDescription().getVersion());
            // Each timeout is 10 seconds. The read timeout applies to each blocking read, not to
            // the whole download.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);

            // Any non-200 status returns silently with no log line, and the previous result is
            // kept.
            if (conn.getResponseCode() != 200) { conn.disconnect(); return; }

            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
            }

            // A non-array body throws IllegalStateException, which the catch below logs.
            JsonArray versions = JsonParser.parseString(sb.toString()).getAsJsonArray();
            // This guard guarantees sortedIdx.get(0) below has an element.
            if (versions.isEmpty()) return;

            // Collect version names and release dates in API order
            List<String>  names = new ArrayList<>();
            List<Long>    dates = new ArrayList<>();
            for (JsonElement el : versions) {
                JsonObject obj = el.getAsJsonObject();
                // An entry without "name" throws, and that aborts the whole check rather than
                // skipping the entry.
                names.add(obj.get("name").getAsString());
                // A missing releaseDate counts as 0, so that entry sorts as the oldest.
                dates.add(obj.has("releaseDate") ? obj.get("releaseDate").getAsLong() : 0L);
            }
            // Sort indices newest-first by release date
            List<Integer> sortedIdx = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) sortedIdx.add(i);
            // Comparing b to a sorts descending. List.sort is stable, so equal dates keep API
            // order. Example: dates [100, 300, 200] give indices [1, 2, 0].
            sortedIdx.sort((a, b) -> Long.compare(dates.get(b), dates.get(a)));

            String currentVer = plugin.getDescription().getVersion();
            latestVersion = names.get(sortedIdx.get(0)); // newest release name

            // Count how many entries in sortedIdx appear BEFORE the current version entry.
            // "Before" means newer (lower index in the sorted list = newer).
            int behind = 0;
            boolean found = false;
            for (int idx : sortedIdx) {
                // This is an exact string match, so "1.2" and "1.2.0" are different entries here.
                if (names.get(idx).equals(currentVer)) {
                    found = true;
                    break;
                }
                // Counts the releases newer than the current one. If the current version sits
                // third in sortedIdx, behind is 2.
                behind++;
            }
            // If the version was not found, the loop has counted every entry, so behind equals
            // names.size().
            if (!found) {
                // Current version isn't in the release list at all.
                // If current version sorts ahead of or equal to the latest release treat as 0 behind.
                if (!isNewerThan(latestVersion, currentVer)) {
                    behind = 0;
                } else {
                    // Example: with 3 listed releases and an unlisted older current version, the
                    // result is 4.
                    behind++; // every listed release plus one
                }
            }
            this.versionsBehind = behind;
            // checked is set only here, after versionsBehind is written.
            this.checked = true;

            plugin.getLogger().info("[UpdateCheck] Current: " + currentVer
                    + " | Latest: " + latestVersion + " | Behind: " + behind);

            // Notify online ops and staff on the main thread
            if (versionsBehind > 0) {
                // Messages are sent from the main thread. notifyPlayer re-applies the permission
                // and notification filters for each player.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    for (Player p : Bukkit.getOnlinePlayers()) notifyPlayer(p);
                });
            }

        } catch (Exception e) {
            // Catches network, JSON and missing-field failures alike. Only the message is logged,
            // not the stack trace.
            plugin.getLogger().warning("[UpdateCheck] Failed: " + e.getMessage());
        }
    }

    /**
     * Send the outdated message to an op, admin or staff member if the version is behind.
     * No-op if already up-to-date or not yet checked, or if notifications are disabled for the player.
     */
    public void notifyPlayer(Player p) {
        // Before the first successful check, versionsBehind is -1 and checked is false, so nothing
        // is sent.
        if (!checked || versionsBehind <= 0) return;
        // Being op or holding either permission is enough.
        if (!p.isOp() && !p.hasPermission("pelberia.admin") && !p.hasPermission("pelberia.staff")) return;
        if (plugin.getNotificationManager().isDisabled(p.getUniqueId())) return;
        p.sendMessage(buildOutdatedMessage(versionsBehind));
    }

    // ── Message builder ───────────────────────────────────────────────────

    /**
     * Builds the update-notification {@link Component}:
     *
     * <pre>
     * ==================================================
     * SOUL AC                    (bold, purple)
     * (blank)
     * THIS VERSION IS OUT OF DATE  (bold, red)
     * (blank)
     * You are X versions behind on updates  (yellow)
     * (blank)
     * go to: https://www.spigotmc.org/...id/   (link: aqua, underline, hover, clickable)
     * (blank)
     * Download the latest version for  (green)
     * better detection and QOL updates (green)
     * ==================================================
     * </pre>
     */
    private Component buildOutdatedMessage(int behind) {
        // 1 gives "1 version" and 2 gives "2 versions". 0 is never passed, because notifyPlayer
        // returns first.
        String behindStr = behind + " version" + (behind == 1 ? "" : "s");

        // Divider of "=" characters
        String divider = "=".repeat(BOX_WIDTH);

        // Link Component — clickable + hoverable
        Component link = Component.text(SPIGOTMC_URL)
                .color(NamedTextColor.AQUA)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(SPIGOTMC_URL))
                .hoverEvent(HoverEvent.showText(
                        Component.empty()
                                .append(Component.text("Click to open the SpigotMC download page\n", NamedTextColor.AQUA))
                                .append(Component.text(SPIGOTMC_URL, NamedTextColor.GRAY))
                ));

        // "go to: " prefix + link on the same line, centered
        // We centre only the whole line; the link itself is inline.
        String goToPrefix = "go to: ";

        // Each line except the link line is padded as plain text. The link line relies on
        // centerPrefix for its padding.
        return Component.empty()
                // Top divider
                .append(Component.text(divider).color(TextColor.color(0x9B59FF)))
                .append(Component.newline())

                // SOUL AC — bold purple
                .append(Component.text(center("SOUL AC", BOX_WIDTH))
                        .color(TextColor.color(0xC084FF))
                        .decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.newline())

                // THIS VERSION IS OUT OF DATE — bold red
                .append(Component.text(center("THIS VERSION IS OUT OF DATE", BOX_WIDTH))
                        .color(NamedTextColor.RED)
                        .decorate(TextDecoration.BOLD))
                .append(Component.newline())
                .append(Component.newline())

                // You are X versions behind on updates — yellow
                .append(Component.text(center("You are " + behindStr + " behind on updates", BOX_WIDTH))
                        .color(NamedTextColor.YELLOW))
                .append(Component.newline())
                .append(Component.newline())

                // go to: <link> — centered standard grey prefix, then clickable link (NOT bold)
                .append(Component.text(centerPrefix(goToPrefix + SPIGOTMC_URL, BOX_WIDTH, goToPrefix.length()))
                        .color(NamedTextColor.GRAY))
                .append(Component.text(goToPrefix)
                        .color(NamedTextColor.GRAY))
                .append(link)
                .append(Component.newline())
                .append(Component.newline())

                // Download the latest version for — green
                .append(Component.text(center("Download the latest version for", BOX_WIDTH))
                        .color(NamedTextColor.GREEN))
                .append(Component.newline())
                .append(Component.text(center("better detection and QOL updates", BOX_WIDTH))
                        .color(NamedTextColor.GREEN))
                .append(Component.newline())

                // Bottom divider
                .append(Component.text(divider).color(TextColor.color(0x9B59FF)));
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    /** Centers text within {@code width} chars, padded with spaces. */
    private String center(String text, int width) {
        // Text that is as wide as the box or wider is returned unpadded.
        if (text.length() >= width) return text;
        // Integer division rounds down and only left padding is added. "SOUL AC" (7 chars) gets
        // (50-7)/2 = 21 spaces.
        int pad = (width - text.length()) / 2;
        return " ".repeat(pad) + text;
    }

    /**
     * Computes the left padding that centers a full line (prefix + url) and returns only
     * that padding, so the prefix and url can be appended inline as Components.
     *
     * @param fullLine  the entire "go to: URL" string used for centering calculation
     * @param width     box width
     * @param prefixLen length of the plain "go to: " prefix (not used in the calculation)
     */
    private String centerPrefix(String fullLine, int width, int prefixLen) {
        int totalLen = fullLine.length();
        // "go to: " (7) plus the 50-char page URL is 57 chars, which is more than BOX_WIDTH. So
        // with the current URL this returns "".
        if (totalLen >= width) return "";
        int pad = (width - totalLen) / 2;
        return " ".repeat(pad);
    }

    // ── Version helpers ───────────────────────────────────────────────────

    private boolean isNewerThan(String current, String latest) {
        // Compares dot-separated numeric parts, with missing parts treated as 0. "1.10" beats
        // "1.9" because 10 > 9, and "1.2" versus "1.2.0" is equal.
        String[] currentParts = current.split("\\.");
        String[] latestParts  = latest.split("\\.");
        int len = Math.max(currentParts.length, latestParts.length);
        for (int i = 0; i < len; i++) {
            int currentPart = i < currentParts.length ? safeParse(currentParts[i]) : 0;
            int latestPart  = i < latestParts.length  ? safeParse(latestParts[i])  : 0;
            if (currentPart > latestPart) return true;
            if (currentPart < latestPart) return false;
        }
        // Equal versions return false, so "newer" means strictly newer.
        return false;
    }

    private int safeParse(String s) {
        // A non-numeric part counts as 0. For example, "0-SNAPSHOT" parses as 0.
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    // ── Getters ───────────────────────────────────────────────────────────

    public int     getVersionsBehind() { return versionsBehind; }
    public String  getLatestVersion()  { return latestVersion;  }
    public boolean isChecked()         { return checked;         }
}
