// Stand-in for Minecraft's World (class_1937): states, block entities and entities; records sounds, particles, ticks
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936
{
    public record PlayedSound(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { }
    public record AddedParticle(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) { }
    public record FluidTick(class_2338 pos, class_3611 fluid, long triggerTime) { }
    public record Explosion(class_1297 entity, double x, double y, double z, float power, boolean createFire, class_7867 type) { }

    public final boolean field_9236;
    public final List<class_1297> entities = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<AddedParticle> particles = new ArrayList<>();
    public final List<FluidTick> fluidTicks = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();
    public final Set<class_2338> unsaved = new HashSet<>();
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();
    private final class_5819 random = class_5819.method_43047();
    private final class_7225.class_7874 registries = new class_7225.class_7874() { };
    protected long time;
    private int updateDepth;

    protected class_1937(boolean isClient)
    {
        this.field_9236 = isClient;
    }

    public boolean method_8608() { return field_9236; }
    public class_7225.class_7874 method_30349() { return registries; }
    public class_5819 method_8409() { return random; }
    public MinecraftServer method_8503() { return null; }

    /** Night as far as sleeping goes: a bed can be used from tick 12542 to 23459 of each 24000-tick day. */
    public boolean method_23886()
    {
        long timeOfDay = time % 24000L;
        return timeOfDay >= 12542L && timeOfDay < 23460L;
    }

    public class_2680 method_8320(class_2338 pos) { return states.getOrDefault(pos, class_2246.field_10124.method_9564()); }
    public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /** Every block entity in the world, for the renderer. */
    public java.util.Collection<class_2586> getBlockEntities() { return java.util.Collections.unmodifiableCollection(blockEntities.values()); }

    /**
     * As the game does: flag 1 notifies neighbours, 2 tells listeners, 16 skips the neighbours' shape
     * updates. On the server the old block's entity goes when the block changes and the new block's
     * onBlockAdded runs; a block entity provider then gets its entity.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags)
    {
        class_2680 old = method_8320(pos);
        if (old == state)
            return false;
        pos = pos.method_10062();
        if (state.method_26215())
            states.remove(pos);
        else
            states.put(pos, state);
        class_2248 block = state.method_26204();
        // The default onStateReplaced: a block entity does not outlive its block.
        if (old.method_26204() != block)
        {
            class_2586 removed = blockEntities.remove(pos);
            if (removed != null)
                removed.method_11012();
        }
        if (!field_9236)
            block.method_9615(state, this, pos, old, false);
        if (block instanceof class_2343 provider)
        {
            class_2586 be = blockEntities.get(pos);
            if (be == null)
            {
                be = provider.method_10123(pos, state);
                if (be != null)
                    method_8438(be);
            }
            else
                be.method_31664(state);
        }
        unsaved.add(pos);
        if ((flags & 2) != 0)
            method_8413(pos, old, state, flags);
        if ((flags & 1) != 0)
            method_8408(pos, old.method_26204());
        if ((flags & 16) == 0 && updateDepth < 512)
        {
            updateDepth++;
            try
            {
                for (class_2350 dir : class_2350.values())
                {
                    class_2338 neighborPos = pos.method_10093(dir);
                    class_2680 neighbor = method_8320(neighborPos);
                    class_2680 updated = neighbor.method_26204().method_9559(neighbor, this, this, neighborPos, dir.method_10153(), pos, state, random);
                    if (updated != neighbor)
                        method_8652(neighborPos, updated, flags & ~33);
                }
            }
            finally
            {
                updateDepth--;
            }
        }
        return true;
    }

    /** Leaves the block's fluid (water, or air if none). */
    public boolean method_8650(class_2338 pos, boolean move)
    {
        // The game leaves the fluid's own block state, so lava stays lava; here anything but water
        // leaves air.
        class_2248 left = method_8316(pos).method_39360(class_3612.field_15910) ? class_2246.field_10382 : class_2246.field_10124;
        return method_8652(pos, left.method_9564(), 3 | (move ? 64 : 0));
    }

    /** Records the explosion and clears every block within its power (blast resistance is not modelled). */
    public void method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire, class_7867 type)
    {
        // The game also damages and pushes entities near an explosion; here entities are left
        // untouched.
        explosions.add(new Explosion(entity, x, y, z, power, createFire, type));
        if (field_9236)
            return;
        for (class_2338 pos : List.copyOf(states.keySet()))
        {
            double dx = pos.method_10263() + 0.5 - x, dy = pos.method_10264() + 0.5 - y, dz = pos.method_10260() + 0.5 - z;
            if (dx * dx + dy * dy + dz * dz <= power * power)
                method_8650(pos, false);
        }
    }

    /** Adds the entity if the block at its position provides block entities, replacing any old one. */
    public void method_8438(class_2586 blockEntity)
    {
        class_2338 pos = blockEntity.method_11016();
        if (!(method_8320(pos).method_26204() instanceof class_2343))
            return;
        blockEntity.method_31662(this);
        blockEntity.method_10996();
        class_2586 old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity)
            old.method_11012();
    }

    /** Ticks every entity still in the world and runs the ticker of every block entity, as the game does once per tick. */
    public void method_18471()
    {
        for (class_1297 e : List.copyOf(entities))
            if (!e.method_31481())
                e.method_5773();
        for (class_2586 be : List.copyOf(blockEntities.values()))
        {
            if (be.method_11015() || blockEntities.get(be.method_11016()) != be)
                continue;
            class_2680 state = method_8320(be.method_11016());
            if (state.method_26204() instanceof class_2343 provider)
                tick(provider, state, be);
        }
        time++;
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2586> void tick(class_2343 provider, class_2680 state, T be)
    {
        class_2591<T> type = (class_2591<T>) be.method_11017();
        class_5558<T> ticker = provider.method_31645(this, state, type);
        if (ticker == null)
            return;
        if (type != null && type.method_20526(state))
            ticker.tick(this, be.method_11016(), state, be);
        else
            System.err.println("Block entity " + type + " @ " + be.method_11016() + " state " + state + " invalid for ticking");
    }

    /** Clients redraw here; the server sends the change to its players (see class_3218). */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) { }

    /** No block of the stand-in reacts to a neighbour update, so there is nothing to notify. */
    public void method_8408(class_2338 pos, class_2248 block) { }

    public void method_8524(class_2338 pos) { unsaved.add(pos.method_10062()); }

    /**
     * The game runs the fluid's tick once the delay passes; this stub only records the tick and
     * its trigger time.
     */
    public void method_64312(class_2338 pos, class_3611 fluid, int delay) { fluidTicks.add(new FluidTick(pos, fluid, time + delay)); }

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch)
    {
        sounds.add(new PlayedSound(except, pos, sound, category, volume, pitch));
    }

    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ)
    {
        particles.add(new AddedParticle(parameters, x, y, z, velocityX, velocityY, velocityZ));
    }

    public boolean method_8649(class_1297 entity)
    {
        if (entities.contains(entity))
            return false;
        entities.add(entity);
        return true;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate)
    {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities)
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().method_994(box) && predicate.test(type.cast(e)))
                found.add(type.cast(e));
        return found;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) { return method_8390(type, box, e -> true); }

    public enum class_7867
    {
        field_40889
    }
}
