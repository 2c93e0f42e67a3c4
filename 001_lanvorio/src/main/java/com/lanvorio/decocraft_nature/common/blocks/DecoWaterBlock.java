/*
 * Block with a WATERLOGGED flag beside its class_2741.field_12481 value, using one fixed shape for
 * every state. Placement sets the flag from the fluid already at the target position, and a
 * flagged state reports class_3612.field_15910 as its fluid. Neighbour updates reschedule that
 * fluid, and an unflagged block can become class_2246.field_10124.
 */
package com.lanvorio.decocraft_nature.common.blocks;

import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3726;
import net.minecraft.class_3737;
import net.minecraft.class_4538;

import org.jetbrains.annotations.Nullable;

public class DecoWaterBlock extends DecocraftBlock implements class_3737 {

    public static final class_2746 WATERLOGGED = class_2741.field_12508;
    /**
     * Spans 0 to 16 on the outer axes and only 0 to 1.5 on the middle one.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 1.5d, 16);

    public DecoWaterBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
        // The default state starts with class_2350.field_11043 and an unflagged WATERLOGGED, which
        // method_9515 must have added to the builder.
        this.method_9590(this.method_9564().method_11657(class_2741.field_12481, class_2350.field_11043).method_11657(WATERLOGGED, false));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 getter, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The parent runs first so its properties stay, then WATERLOGGED joins the same builder.
        super.method_9515(builder);
        builder.method_11667(new class_2769[]{WATERLOGGED});
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        // Checks run in order: the fluid here, the fluid below, the state below. super is reached
        // only when all three fail.
        if (world.method_8316(pos).method_39360(class_3612.field_15910)) {
            return true;
        }

        if (world.method_8316(pos.method_10074()).method_39360(class_3612.field_15910)) {
            return true;
        }
        final class_2680 belowState = world.method_8320(pos.method_10074());
        return belowState.method_26212(world, pos.method_10074()) || super.method_9558(state, world, pos);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 placeContext) {
        final class_3610 fluid = placeContext.method_8045().method_8316(placeContext.method_8037());
        // The context direction is flipped with method_10153 before it is stored, so the stored
        // value is its opposite.
        return this.method_9564().method_11657(class_2741.field_12481, placeContext.method_8042().method_10153()).method_11657(WATERLOGGED, fluid.method_39360(class_3612.field_15910));
    }

    @Override
    public class_3610 method_9545(class_2680 state) {
        // An unflagged state falls back to the parent's fluid.
        return state.method_11654(WATERLOGGED) ? class_3612.field_15910.method_15729(false) : super.method_9545(state);
    }

    @Override
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        if (state.method_11654(WATERLOGGED)) {
            // This is rescheduled on every update while the block is flagged.
            level.method_39281(pos, class_3612.field_15910, class_3612.field_15910.method_15789(level));
        }
        // Only an update from class_2350.field_11033 on an unflagged block failing method_9558
        // removes it, so a flagged block stays even when the check fails.
        if (direction == class_2350.field_11033 && !state.method_11654(WATERLOGGED) && !method_9558(state, level, pos)) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighborState, level, pos, neighborPos);
    }
}
