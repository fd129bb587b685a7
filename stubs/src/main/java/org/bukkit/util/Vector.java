// Stand-in for the Bukkit API type org.bukkit.util.Vector (host program not available here).
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector normalize() {
        double length = length();
        // A zero vector comes back unchanged, whereas Bukkit's normalize divides by zero and
        // yields NaN components.
        return length == 0 ? this : multiply(1.0 / length);
    }

    @Override
    public Vector clone() { return new Vector(x, y, z); }

    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f", x, y, z); }
}
