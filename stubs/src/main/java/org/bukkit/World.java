// Stand-in for the Paper server: a flat world (STONE at y <= 63, AIR above) unless a block was set.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y <= 63 ? Material.STONE : Material.AIR);
    }

    public void setType(int x, int y, int z, Material m) { blocks.put(List.of(x, y, z), m); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Spawns an arrow at loc flying along dir at speed blocks a tick; the spread is not applied. */
    public Arrow spawnArrow(Location loc, Vector dir, float speed, float spread) {
        Arrow a = new Arrow(loc);
        a.setVelocity(dir.clone().normalize().multiply(speed));
        return a;
    }

    // stand-in: entities enter and leave the world through these
    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }
    public void removeEntity(Entity e) { entities.remove(e); }
}
