/*
 * A DecocraftBlock whose state is field_12481 plus three offset properties, DecoProperty.OFFSET_X,
 * OFFSET_Y and OFFSET_Z. The default state and placement both set all three offsets to 2, so
 * placement never makes them differ. Placement sets field_12481 from the context the same way the
 * animated block does.
 */
package com.lanvorio.dcnature.common.blocks;

import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.common.properties.DecoProperty;
import com.lanvorio.dcnature.models.bbmodel.BBModel;

import net.minecraft.class_1750;
import net.minecraft.class_2248;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_5321;

import org.jetbrains.annotations.Nullable;

public class DecoFakeBlock extends DecocraftBlock {

    public DecoFakeBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        super(meta, model, blockKey);

        // Each offset starts at 2; these properties must be in the state definition below or these
        // calls fail.
        this.method_9590(this.field_10647.method_11664()
            .method_11657(class_2741.field_12481, class_2350.field_11043)
            .method_11657(DecoProperty.OFFSET_X, 2)
            .method_11657(DecoProperty.OFFSET_Y, 2)
            .method_11657(DecoProperty.OFFSET_Z, 2));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // The parent's method_9515 is not called, so the state definition holds exactly these four
        // properties and nothing the parent would add.
        builder.method_11667(class_2741.field_12481, DecoProperty.OFFSET_X, DecoProperty.OFFSET_Y, DecoProperty.OFFSET_Z);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The offsets are set to 2 again although the default state already holds 2, so placement
        // always yields 2, 2, 2.
        return this.method_9564()
            .method_11657(class_2741.field_12481, ctx.method_8042().method_10153())
            .method_11657(DecoProperty.OFFSET_X, 2)
            .method_11657(DecoProperty.OFFSET_Y, 2)
            .method_11657(DecoProperty.OFFSET_Z, 2);
    }
}
