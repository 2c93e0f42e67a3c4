/*
 * A block built from a JSON entry and a BBModel, whose behaviour comes from that entry. The
 * entry's passable and lighting fields pick the block settings, its script fields decide what a
 * use does, and each placed block gets an AnimatedTileEntity. Use runs shift_on_use for sneaking
 * players, runs a linked on_use directly, and otherwise cycles the entity's animation on the
 * server. A ticker calling the entity's tick is handed out only when method_8608 is true. The
 * state carries one property, class_2741.field_12481.
 */
package com.lanvorio.dcnature.common.blocks;

import com.mojang.serialization.MapCodec;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.tileentities.AnimatedTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3620;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class DecoAnimatedBlock extends class_2248 implements class_2343 {
    /**
     * Blocks need an entry and a model that a unit codec cannot supply, so any attempt to build
     * one through the codec throws UnsupportedOperationException.
     */
    public static final MapCodec<DecoAnimatedBlock> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("DecoAnimatedBlock cannot be created from codec");
    });

    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    public final JsonContainer.Entry meta;
    public final BBModel model;

    public DecoAnimatedBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        // getProperties is static because it must run before super returns, when the meta field is
        // not yet assigned.
        super(getProperties(meta, blockKey));

        this.meta = meta;
        this.model = model;
        // The default state sets field_12481 to class_2350.field_11043; placement replaces it
        // through method_9605.
        this.method_9590(this.field_10647.method_11664().method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    private static class_4970.class_2251 getProperties(JsonContainer.Entry meta, class_5321<class_2248> blockKey) {
        class_4970.class_2251 settings = class_4970.class_2251.method_9637().method_31710(class_3620.field_16023).method_63500(blockKey);
        // Exactly one of method_9634 or method_22488 is applied, chosen by the passable flag.
        if (meta.passable) {
            settings = settings.method_9634();
        } else {
            settings = settings.method_22488();
        }
        // Only a positive lighting value is applied; with lighting 7, every state of the block
        // gets 7, while 0 or less keeps the settings' default.
        if (meta.lighting > 0) {
            settings = settings.method_9631(state -> meta.lighting);
        }
        return settings;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12481);
    }

    @Nullable
    public class_2680 method_9605(class_1750 ctx) {
        // Starts from the default state and sets field_12481 to method_10153 of the context's
        // method_8042 value.
        return this.method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153());
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new AnimatedTileEntity(ModuleTileEntities.ANIMATED_TE, pos, state);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Shift + right click triggers shift_on_use script
        if (player.method_18276() && meta.script != null && meta.script.shift_on_use != null) {
            // Checked first, so when shift_on_use exists a sneaking player never reaches the
            // animation branch; without it, sneaking falls through to the checks below.
            DecocraftBlock.script(level, pos, state, meta.script.shift_on_use);
            return class_1269.field_5812;
        }

        // Regular click on a linked block triggers the on_use script
        if (!player.method_18276() && meta.script != null && meta.script.on_use != null && meta.script.on_use.link != null) {
            // Only an on_use script with a link runs here; an on_use without a link falls to the
            // next branch and cycles the animation instead of running.
            DecocraftBlock.script(level, pos, state, meta.script.on_use);
            return class_1269.field_5812;
        }

        // Otherwise with an on_use script: cycle animation on the server
        if (meta.script != null && meta.script.on_use != null) {
            // The animation changes only when method_8608 is false; if the block entity is missing
            // or of another type nothing happens, but the use still counts as handled.
            if (!level.method_8608()) {
                class_2586 blockEntity = level.method_8321(pos);
                if (blockEntity instanceof AnimatedTileEntity animatedTileEntity) {
                    animatedTileEntity.cycleAnimation();
                }
            }
            // Gives field_5812 when method_8608 is true and field_21466 otherwise.
            return level.method_8608() ? class_1269.field_5812 : class_1269.field_21466;
        }
        // Reached only when the entry has no on_use script.
        return class_1269.field_5811;
    }

    /**
     * A ticker is returned only when method_8608 is true and the requested type is ANIMATED_TE;
     * every other case gets null, so the entity ticks nowhere else.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Only register ticker on client
        return level.method_8608() ? checkType(type, ModuleTileEntities.ANIMATED_TE, (lvl, pos, st, te) -> te.tick()) : null;
    }

    private static <E extends class_2586, A extends class_2586> class_5558<A> checkType(
            class_2591<A> givenType, class_2591<E> expectedType, class_5558<E> ticker) {
        // Types are compared by reference, and the unchecked cast holds because equal types mean E
        // and A are the same.
        return expectedType == givenType ? (class_5558<A>) ticker : null;
    }

    public void onToolModelSwitch(class_2680 state, class_1937 level, class_2338 pos) {
        // Meta is null-checked too, so a block without an entry ignores the switch.
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            DecocraftBlock.script(level, pos, state, meta.script.tool_modelswitch);
        }
    }
}
