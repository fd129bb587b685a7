/*
 * Turns a shape into particle emissions around a centre for one tick. Each constant builds a list
 * of Emission entries, each a position and a particle count, from the centre, radius, requested
 * count, tick and a random source. Rotating shapes derive their angle from the tick, so calling
 * emit on successive ticks animates them. named maps configuration text to a constant and falls
 * back to NONE.
 */
package italy.mlsac.net.banimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleSupplier;

public enum ShapePattern {
    POINT {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // All particles go in one emission at the centre; radius, tick and random are ignored.
            return List.of(new Emission(center, count));
        }
    },
    RISING_SPIRAL {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // Turns 20 degrees per tick and wraps every 18 ticks, so tick 5 puts the single
            // emission at 100 degrees on the ring, carrying the whole count.
            double angle = Math.toRadians((tick * 20) % 360);
            return List.of(new Emission(ring(center, angle, radius), count));
        }
    },
    SPHERE {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // At least one point even for a zero or negative count, and each point carries one
            // particle.
            int points = Math.max(1, count);
            List<Emission> emissions = new ArrayList<>(points);
            for (int i = 0; i < points; i++) {
                // Points step evenly in cosine from the top (i = 0 gives phi 0, the point straight
                // above the centre) downwards. Theta grows by pi times one plus root five per
                // point, which spreads them around the sphere, and the whole sphere spins 4
                // degrees per tick.
                double phi = Math.acos(1 - 2.0 * i / points);
                double theta = Math.PI * (1 + Math.sqrt(5)) * i + Math.toRadians(4 * tick);
                emissions.add(new Emission(center.plus(radius * Math.sin(phi) * Math.cos(theta), radius * Math.cos(phi),
                        radius * Math.sin(phi) * Math.sin(theta)), 1));
            }
            return emissions;
        }
    },
    EXPLOSION {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // The capacity is clamped because ArrayList rejects a negative capacity; a negative
            // count then skips the loop and returns an empty list.
            List<Emission> emissions = new ArrayList<>(Math.max(0, count));
            for (int i = 0; i < count; i++) {
                Point direction = new Point(signed(random), signed(random), signed(random));
                double length = direction.length();
                // Scaling the random direction to unit length puts each particle at exactly radius
                // from the centre; a zero vector is kept as is, which places that particle at the
                // centre rather than dividing by zero.
                Point unit = length == 0 ? direction : direction.times(1 / length);
                emissions.add(new Emission(center.plus(unit.times(radius)), 1));
            }
            return emissions;
        }
    },
    HELIX {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // Two strands half a turn apart, advancing 15 degrees per tick, each carrying the full
            // count.
            double angle = Math.toRadians((tick * 15) % 360);
            return List.of(new Emission(ring(center, angle, radius), count),
                    new Emission(ring(center, angle + Math.PI, radius), count));
        }
    },
    CIRCLE {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            // At least 8 points, one particle each, rotating 2 degrees per tick; a count of 4
            // still gives 8 points 45 degrees apart.
            int points = Math.max(8, count);
            List<Emission> emissions = new ArrayList<>(points);
            for (int i = 0; i < points; i++) {
                emissions.add(new Emission(ring(center, 2 * Math.PI * i / points
                        + Math.toRadians(2 * tick), radius), 1));
            }
            return emissions;
        }
    },
    NONE {
        @Override
        public List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random) {
            return List.of();
        }
    };

    public static ShapePattern named(String raw) {
        // Trims and upper-cases with Locale.ROOT so " sphere " matches SPHERE whatever the default
        // locale; null becomes an empty name.
        String name = raw == null ? "" : raw.trim().toUpperCase(Locale.ROOT);
        for (ShapePattern shape : values()) {
            // NONE is skipped in the search, but null, unknown names and "none" all reach the
            // final return and get NONE anyway.
            if (shape != NONE && shape.name().equals(name)) {
                return shape;
            }
        }
        return NONE;
    }

    public abstract List<Emission> emit(Point center, double radius, int count, long tick, DoubleSupplier random);

    private static Point ring(Point center, double angle, double radius) {
        // The ring lies in the horizontal X-Z plane; Y stays at the centre's height.
        return center.plus(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
    }

    private static double signed(DoubleSupplier random) {
        // Maps a draw d to 2d - 1, so a draw of 0.75 gives 0.5.
        return random.getAsDouble() * 2 - 1;
    }
}
