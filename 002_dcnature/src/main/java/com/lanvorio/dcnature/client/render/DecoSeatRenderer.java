/*
 * Entity renderer for DecoSeatEntity that adds nothing to class_897 beyond passing the context to
 * it and returning a new class_10017 from each method_55269 call.
 */
package com.lanvorio.dcnature.client.render;

import com.lanvorio.dcnature.common.entities.DecoSeatEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_5617;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public class DecoSeatRenderer extends class_897<DecoSeatEntity, class_10017> {
    
    public DecoSeatRenderer(class_5617.class_5618 context) {
        super(context);
    }
    
    @Override
    public class_10017 method_55269() {
        return new class_10017();
    }
}
