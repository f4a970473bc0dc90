// Stand-in for the Paper server: a plugin's plugin.yml: name, version, main class, commands, permission defaults.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(String yamlText) {
        Map<String, Object> m = new Yaml().load(yamlText);
        yml = m == null ? Map.of() : m;
    }

    public String getName() { return str(yml.get("name")); }
    public String getVersion() { return str(yml.get("version")); }
    public String getMain() { return str(yml.get("main")); }

    /** Each declared command with its settings (usage, aliases, ...). */
    public Map<String, Map<?, ?>> getCommands() { return section("commands"); }

    /** The declared default of a permission (true, false, op, not op), or null if plugin.yml doesn't declare it. */
    public String getPermissionDefault(String perm) {
        Map<?, ?> p = section("permissions").get(perm);
        return p == null || p.get("default") == null ? null : p.get("default").toString();
    }

    private Map<String, Map<?, ?>> section(String key) {
        Map<String, Map<?, ?>> out = new LinkedHashMap<>();
        if (yml.get(key) instanceof Map<?, ?> m)
            m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> vm ? vm : Map.of()));
        return out;
    }

    private static String str(Object o) { return o == null ? null : o.toString(); }
}
