/*
 * A DecocraftBlock that behaves as a bed. It adds class_2741.field_12528 and DecoProperty.BED to
 * the parent's state, and reports a box 9/16 of a block tall for both collision and outline. On
 * use, only when method_8608 is false, it runs the on_use script and then either explodes, stores
 * a spawn point through Decocraft.setDecoBedSpawnPoint, or tries to put the player to sleep. A
 * block entity is created only for entries with trigger or on_use scripts.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.ModuleTileEntities;
import com.lanvorio.dcnature.common.properties.DecoProperty;
import com.lanvorio.dcnature.common.tileentities.DecocraftTileEntity;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

public class DecoBedBlock extends DecocraftBlock {

    public DecoBedBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(meta, model, blockKey);

        // Each property set here must also be added in method_9515 below; defaults are
        // field_11043, false and bed index 0.
        this.method_9590(this.field_10647.method_11664()
                .method_11657(class_2741.field_12481, class_2350.field_11043)
                .method_11657(class_2741.field_12528, false)
                .method_11657(DecoProperty.BED, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Calling super first keeps the parent's properties before the two bed ones are added.
        super.method_9515(builder);
        builder.method_11667(class_2741.field_12528);
        builder.method_11667(DecoProperty.BED);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // A null from the parent is passed through unchanged; otherwise BED is forced back to 0 on
        // placement.
        class_2680 baseState = super.method_9605(ctx);
        if (baseState != null) {
            return baseState.method_11657(DecoProperty.BED, 0);
        }
        return null;
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        Decocraft.LOGGER.info("DecoBedBlock.useWithoutItem called! isClientSide={}", level.method_8608());

        // When method_8608 is true nothing runs and field_21466 is returned, so all of the logic
        // below runs only when it is false.
        if (level.method_8608()) {
            return class_1269.field_21466;
        }

        // Run on_use script if present
        if (meta.script != null && meta.script.on_use != null) {
            // The script runs before the bed checks, so it fires even when the bed then explodes
            // or only sets a spawn point.
            DecocraftBlock.script(level, pos, state, meta.script.on_use);
        }

        // Check if the dimension allows sleeping: beds explode where they do not work (Nether,
        // End), and sleep is only possible at night
        boolean explodes = !class_2244.method_27352(level);
        boolean canSleep = level.method_23886();

        Decocraft.LOGGER.info("BedRule: explodes={}, canSleep={}", explodes, canSleep);

        // If bed rule explodes, explode and remove block - don't save spawn point
        if (explodes) {
            // The block is removed before the explosion, which is centred on the block, so a bed
            // at (10, 64, -3) blows up at (10.5, 64.5, -2.5) with power 5.0.
            level.method_8650(pos, false);
            level.method_8537(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 5.0F, true, class_1937.class_7867.field_40889);
            return class_1269.field_5812;
        }

        // If we can't sleep, set spawn point instead
        if (player instanceof class_3222 serverPlayer && !canSleep) {
            Decocraft.setDecoBedSpawnPoint(serverPlayer.method_5667(), pos);
            serverPlayer.method_64398(class_2561.method_43471("message.decocraft.bed.spawn_set"));
            return class_1269.field_5812;
        }

        Decocraft.LOGGER.info("Attempting to start sleep in bed at {}", pos);

        // Try to start sleeping - this returns Either<SleepFailureReason, Unit>
        var result = player.method_7269(pos);

        Decocraft.LOGGER.info("Sleep result: left={}, right={}", result.left().orElse(null), result.right().orElse(null));

        // Handle any problem (like "not night time")
        if (result.left().isPresent()) {
            // The left side holds the failure; its method_19206 text is passed to method_7353 with
            // true, and no spawn point is saved.
            var problem = result.left().get();
            Decocraft.LOGGER.info("Sleep problem: {}", problem);
            player.method_7353(problem.method_19206(), true);
        } else if (player instanceof class_3222 serverPlayerInBed) {
            // A spawn point is stored only on success and only for a class_3222 player.
            Decocraft.setDecoBedSpawnPoint(serverPlayerInBed.method_5667(), pos);
        }

        // Every path past the client check returns field_5812.
        return class_1269.field_5812;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Only create a block entity if the bed has scripts (trigger or on_use)
        if (meta.script != null && (meta.script.trigger != null || meta.script.on_use != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT, pos, state);
        }
        return null;
    }

    @Override
    public void onToolModelSwitch(class_2680 state, class_1937 level, class_2338 pos) {
        // Meta is null-checked as well, so an entry-less block ignores the switch.
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            DecocraftBlock.script(level, pos, state, meta.script.tool_modelswitch);
        }
    }

    /**
     * Collision and outline use the same box, from 0 to 9/16 (0.5625) high across the full block,
     * whatever the state.
     */
    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Bed is 9/16 (0.5625) blocks tall - lower than standard block
        return class_259.method_1081(0, 0, 0, 1, 9.0/16.0, 1);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // Bed is 9/16 (0.5625) blocks tall - lower than standard block
        return class_259.method_1081(0, 0, 0, 1, 9.0/16.0, 1);
    }

    @Override
    public boolean method_9526(class_2680 state) {
        // Gives false for every state.
        return false;
    }

    @Override
    public float method_9575(class_2680 state, class_1922 world, class_2338 pos) {
        // Gives 1.0F for every state and position.
        return 1.0F;
    }

    @Override
    protected class_265 method_9571(class_2680 state) {
        // Gives class_259.method_1073 whatever the state.
        return class_259.method_1073();
    }
}
