package com.lanvorio.dcnature.mixin;

import net.minecraft.class_1453;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Only calls that pass the jukebox block get the property check; every other block argument falls
 * through to the plain identity test, so the parrot's original behaviour for them is unchanged.
 */
@Mixin(class_1453.class)
public abstract class ParrotMixin {

    // Redirect the parrot's jukebox check so that, besides a real jukebox,
    // any block whose HAS_RECORD property is true also counts as one
    @Redirect(method = "method_6007",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2680;method_27852(Lnet/minecraft/class_2248;)Z"))
    private boolean redirectJukeboxCheck(class_2680 state, class_2248 block) {
        if (block == class_2246.field_10223) {
            if (state.method_27852(class_2246.field_10223)) {
                return true;
            } else if (state.method_28498(class_2741.field_12544)) {
                return state.method_11654(class_2741.field_12544);
            } else {
                return false;
            }
        } else {
            return state.method_27852(block);
        }
    }


}
