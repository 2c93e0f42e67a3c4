// Stand-in for Minecraft's Entity (class_1297): position, rotation, world, riding and removal
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1297
{
    private final class_1299<?> field_5961;
    private class_1937 world;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private UUID uuid = UUID.randomUUID();
    private boolean sneaking;
    private boolean removed;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    protected final class_2945 field_6011;
    public boolean field_5960;
    public double field_6017;

    public class_1297(class_1299<?> type, class_1937 world)
    {
        this.field_5961 = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_11368 view);

    protected abstract void method_5652(class_11372 view);

    public abstract boolean method_64397(class_3218 world, class_1282 source, float amount);

    public class_1937 method_73183()
    {
        return world;
    }

    public class_243 method_73189()
    {
        return pos;
    }

    public double method_23317()
    {
        return pos.field_1352;
    }

    public double method_23318()
    {
        return pos.field_1351;
    }

    public double method_23321()
    {
        return pos.field_1350;
    }

    public class_2338 method_24515()
    {
        return class_2338.method_49638(pos);
    }

    /**
     * Only the position changes here; the game also moves the bounding box and the cached block
     * position.
     */
    public void method_5814(double x, double y, double z)
    {
        pos = new class_243(x, y, z);
    }

    public void method_5859(double x, double y, double z)
    {
        method_5814(x, y, z);
    }

    public void method_36456(float yaw)
    {
        this.yaw = yaw;
    }

    public void method_36457(float pitch)
    {
        this.pitch = pitch;
    }

    public class_2350 method_5735()
    {
        int i = (int) Math.floor(yaw / 90.0 + 0.5) & 3;
        return new class_2350[] {class_2350.field_11035, class_2350.field_11039, class_2350.field_11043, class_2350.field_11034}[i];
    }

    /**
     * The tick delta is ignored, so this uses the current pitch and yaw; the game interpolates
     * from the previous tick.
     */
    public class_243 method_5828(float tickDelta)
    {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /**
     * Always height times 0.85 here, so a player gets about 1.53 instead of the game's fixed 1.62.
     */
    public float method_5751()
    {
        return field_5961.method_18386().field_18068 * 0.85F;
    }

    public class_243 method_5836(float tickDelta)
    {
        return new class_243(pos.field_1352, pos.field_1351 + method_5751(), pos.field_1350);
    }

    public class_238 method_5829()
    {
        return field_5961.method_18386().method_30231(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5649(double x, double y, double z)
    {
        double dx = pos.field_1352 - x;
        double dy = pos.field_1351 - y;
        double dz = pos.field_1350 - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_18799(class_243 velocity)
    {
        this.velocity = velocity;
    }

    public UUID method_5667()
    {
        return uuid;
    }

    public void method_5826(UUID uuid)
    {
        this.uuid = uuid;
    }

    public boolean method_5715()
    {
        return sneaking;
    }

    public void method_5660(boolean sneaking)
    {
        this.sneaking = sneaking;
    }

    /**
     * Reads the sneaking flag here; the game checks for the crouching pose instead.
     */
    public boolean method_18276()
    {
        return sneaking;
    }

    /**
     * Empty here; the game's base tick handles fire, fluids, portals and more.
     */
    public void method_5773()
    {
    }

    public void method_31472()
    {
        if (!removed)
        {
            removed = true;
            method_5848();
            new ArrayList<>(passengers).forEach(class_1297::method_5848);
        }
    }

    public boolean method_31481()
    {
        return removed;
    }

    public boolean method_5873(class_1297 entity, boolean force, boolean emitEvent)
    {
        if (entity == vehicle || entity == this)
        {
            return false;
        }
        if (!force && (!method_5860(entity) || !entity.method_5818(this)))
        {
            return false;
        }
        if (vehicle != null)
        {
            method_5848();
        }
        vehicle = entity;
        entity.method_5627(this);
        return true;
    }

    protected boolean method_5860(class_1297 entity)
    {
        return !method_5715();
    }

    protected boolean method_5818(class_1297 passenger)
    {
        return passengers.isEmpty();
    }

    protected void method_5627(class_1297 passenger)
    {
        passengers.add(passenger);
    }

    protected void method_5793(class_1297 passenger)
    {
        passengers.remove(passenger);
    }

    public void method_5848()
    {
        if (vehicle != null)
        {
            class_1297 old = vehicle;
            vehicle = null;
            old.method_5793(this);
        }
    }

    public class_1297 method_5854()
    {
        return vehicle;
    }

    public List<class_1297> method_5685()
    {
        return List.copyOf(passengers);
    }
}
