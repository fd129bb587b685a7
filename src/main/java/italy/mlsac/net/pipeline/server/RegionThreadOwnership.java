/*
 * Answers whether the current thread owns a chunk or an entity by calling Bukkit's static
 * isOwnedByCurrentRegion overloads through method handles, each looked up once in the constructor.
 * A query whose lookup failed answers true on every call. Runtime exceptions and errors thrown by
 * the call pass through unchanged, while any other throwable is wrapped in IllegalStateException.
 */
package italy.mlsac.net.pipeline.server;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** Asks Folia directly, and degrades to thread-blind where its API is absent. */
final class RegionThreadOwnership implements ThreadOwnership {

    private static final String OWNERSHIP_QUERY = "isOwnedByCurrentRegion";

    private final Optional<MethodHandle> chunkQuery;
    private final Optional<MethodHandle> entityQuery;

    RegionThreadOwnership() {
        this.chunkQuery = serverQuery(MethodType.methodType(boolean.class, World.class, int.class, int.class));
        this.entityQuery = serverQuery(MethodType.methodType(boolean.class, Entity.class));
    }

    @Override
    public boolean ownsChunk(World world, int chunkX, int chunkZ) {
        if (chunkQuery.isEmpty()) {
            // With no server query, every chunk counts as owned by the current thread.
            return true;
        }
        try {
            // invokeExact needs the call site to match the handle's type exactly, (World, int,
            // int) returning boolean, which the boolean cast and the parameter types provide.
            return (boolean) chunkQuery.get().invokeExact(world, chunkX, chunkZ);
        }
        catch (RuntimeException | Error failure) {
            throw failure;
        }
        catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    @Override
    public boolean ownsEntity(Entity entity) {
        if (entityQuery.isEmpty()) {
            return true;
        }
        try {
            return (boolean) entityQuery.get().invokeExact(entity);
        }
        catch (RuntimeException | Error failure) {
            throw failure;
        }
        catch (Throwable failure) {
            throw new IllegalStateException(failure);
        }
    }

    private static Optional<MethodHandle> serverQuery(MethodType type) {
        // publicLookup only finds public members, and a server without this overload raises
        // NoSuchMethodException, which leaves the query empty.
        try {
            return Optional.of(
                    MethodHandles.publicLookup().findStatic(Bukkit.class, OWNERSHIP_QUERY, type));
        }
        catch (NoSuchMethodException | IllegalAccessException absent) {
            return Optional.empty();
        }
    }
}
