// Stand-in for the Paper server: a mutable 3D vector.
package org.bukkit.util;

/**
 * Equality is identity here, since equals is not overridden; Bukkit's Vector compares coordinates
 * within a small epsilon.
 */
public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
    public Vector multiply(double f) { x *= f; y *= f; z *= f; return this; }
    public double dot(Vector v) { return x * v.x + y * v.y + z * v.z; }
    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double distance(Vector v) { return clone().subtract(v).length(); }
    public static Vector getMinimum(Vector a, Vector b) { return new Vector(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z)); }
    public static Vector getMaximum(Vector a, Vector b) { return new Vector(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z)); }
    public Vector normalize() { return multiply(1 / length()); }
    @Override public Vector clone() { return new Vector(x, y, z); }
}
