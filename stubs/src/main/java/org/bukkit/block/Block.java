// Stand-in for the Paper server: one block position of a world; its type lives in the world.
package org.bukkit.block;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Setting a type only stores it in the world in this stub; Bukkit's setType(Material) also applies
 * physics updates.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material m) { world.setType(x, y, z, m); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }

    @Override public boolean equals(Object o) { return o instanceof Block b && world == b.world && x == b.x && y == b.y && z == b.z; }
    @Override public int hashCode() { return Objects.hash(world, x, y, z); }
}
