// Stand-in for Minecraft's LivingEntity (class_1309): health and the two hands
package net.minecraft;

import java.util.Optional;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;

public abstract class class_1309 extends class_1297
{
    private final class_1799[] hands = {class_1799.field_8037, class_1799.field_8037};
    private float health = 20.0F;
    private class_2338 sleepingPosition;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world)
    {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder)
    {
    }

    @Override
    protected void method_5749(class_11368 view)
    {
    }

    @Override
    protected void method_5652(class_11372 view)
    {
    }

    /**
     * Damage comes straight off health with no armour or invulnerability time, and at zero the
     * entity is discarded at once instead of dying.
     */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount)
    {
        health -= amount;
        if (health <= 0.0F)
        {
            method_31472();
        }
        return true;
    }

    public class_1799 method_5998(class_1268 hand)
    {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void method_6122(class_1268 hand, class_1799 stack)
    {
        hands[hand.ordinal()] = stack;
    }

    public class_1799 method_6047()
    {
        return hands[0];
    }

    public class_1799 method_6079()
    {
        return hands[1];
    }

    public void method_6007()
    {
    }

    public Optional<class_2338> method_18398()
    {
        return Optional.ofNullable(sleepingPosition);
    }

    public boolean method_6113()
    {
        return sleepingPosition != null;
    }

    /** A sleeper whose bed no longer counts as one wakes up; Fabric's ALLOW_BED decides for blocks that are not vanilla beds. */
    @Override
    public void method_5773()
    {
        super.method_5773();
        if (method_6113() && !method_18406())
            method_18400();
    }

    public boolean method_18406()
    {
        if (sleepingPosition == null)
            return false;
        class_2680 state = method_73183().method_8320(sleepingPosition);
        boolean vanilla = state.method_26204() instanceof class_2244;
        class_1269 result = EntitySleepEvents.ALLOW_BED.invoker().allowBed(this, sleepingPosition, state, vanilla);
        return result == class_1269.field_5811 ? vanilla : result.method_23665();
    }

    public class_2350 method_18401()
    {
        return sleepingPosition == null ? null : EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.invoker().modifySleepDirection(this, sleepingPosition, null);
    }

    public void method_18403(class_2338 pos)
    {
        method_5848();
        sleepingPosition = pos;
        method_5814(pos.method_10263() + 0.5, pos.method_10264() + 0.6875, pos.method_10260() + 0.5);
        EntitySleepEvents.START_SLEEPING.invoker().onStartSleeping(this, pos);
    }

    /**
     * The event gets null as the default wake-up position, so without a listener the sleeper is
     * not moved; the game finds a spot beside the bed.
     */
    public void method_18400()
    {
        class_2338 pos = sleepingPosition;
        if (pos != null)
        {
            EntitySleepEvents.STOP_SLEEPING.invoker().onStopSleeping(this, pos);
            class_243 wakeUp = EntitySleepEvents.MODIFY_WAKE_UP_POSITION.invoker().modifyWakeUpPosition(this, pos, method_73183().method_8320(pos), null);
            if (wakeUp != null)
            {
                method_5814(wakeUp.field_1352, wakeUp.field_1351, wakeUp.field_1350);
            }
        }
        sleepingPosition = null;
    }
}
