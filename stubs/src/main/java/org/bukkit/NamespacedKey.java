// Stand-in for the Paper server: a namespaced key.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    @Override public String toString() { return namespace + ":" + key; }
}
