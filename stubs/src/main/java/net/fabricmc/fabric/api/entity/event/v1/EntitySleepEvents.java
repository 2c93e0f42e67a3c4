// Stand-in for Fabric API's EntitySleepEvents
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;

/**
 * Only six sleep events are here, so Fabric API's ALLOW_SLEEP_TIME, ALLOW_NEARBY_MONSTERS,
 * ALLOW_RESETTING_TIME, ALLOW_SETTING_SPAWN and SET_BED_OCCUPATION_STATE have no counterpart.
 */
public final class EntitySleepEvents
{
    public static final Event<AllowBed> ALLOW_BED = EventFactory.createArrayBacked(AllowBed.class, listeners -> (entity, pos, state, vanilla) -> {
        for (AllowBed listener : listeners)
        {
            class_1269 result = listener.allowBed(entity, pos, state, vanilla);
            if (result != class_1269.field_5811)
                return result;
        }
        return class_1269.field_5811;
    });

    public static final Event<AllowSleeping> ALLOW_SLEEPING = EventFactory.createArrayBacked(AllowSleeping.class, listeners -> (player, pos) -> {
        for (AllowSleeping listener : listeners)
        {
            class_1657.class_1658 reason = listener.allowSleep(player, pos);
            if (reason != null)
                return reason;
        }
        return null;
    });

    public static final Event<StartSleeping> START_SLEEPING = EventFactory.createArrayBacked(StartSleeping.class, listeners -> (entity, pos) -> {
        for (StartSleeping listener : listeners)
            listener.onStartSleeping(entity, pos);
    });

    public static final Event<StopSleeping> STOP_SLEEPING = EventFactory.createArrayBacked(StopSleeping.class, listeners -> (entity, pos) -> {
        for (StopSleeping listener : listeners)
            listener.onStopSleeping(entity, pos);
    });

    public static final Event<ModifySleepingDirection> MODIFY_SLEEPING_DIRECTION = EventFactory.createArrayBacked(ModifySleepingDirection.class, listeners -> (entity, pos, direction) -> {
        for (ModifySleepingDirection listener : listeners)
            direction = listener.modifySleepDirection(entity, pos, direction);
        return direction;
    });

    public static final Event<ModifyWakeUpPosition> MODIFY_WAKE_UP_POSITION = EventFactory.createArrayBacked(ModifyWakeUpPosition.class, listeners -> (entity, pos, state, wakeUpPos) -> {
        for (ModifyWakeUpPosition listener : listeners)
            wakeUpPos = listener.modifyWakeUpPosition(entity, pos, state, wakeUpPos);
        return wakeUpPos;
    });

    public interface AllowBed { class_1269 allowBed(class_1309 entity, class_2338 sleepingPos, class_2680 state, boolean vanillaResult); }
    public interface AllowSleeping { class_1657.class_1658 allowSleep(class_1657 player, class_2338 sleepingPos); }
    public interface StartSleeping { void onStartSleeping(class_1309 entity, class_2338 sleepingPos); }
    public interface StopSleeping { void onStopSleeping(class_1309 entity, class_2338 sleepingPos); }
    public interface ModifySleepingDirection { class_2350 modifySleepDirection(class_1309 entity, class_2338 sleepingPos, class_2350 sleepingDirection); }
    public interface ModifyWakeUpPosition { class_243 modifyWakeUpPosition(class_1309 entity, class_2338 sleepingPos, class_2680 bedState, class_243 wakeUpPos); }
}
