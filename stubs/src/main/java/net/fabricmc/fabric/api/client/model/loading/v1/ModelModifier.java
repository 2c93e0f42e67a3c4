// Stand-in for Fabric API's ModelModifier
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1100;
import net.minecraft.class_2960;

public final class ModelModifier {
    public static final class_2960 OVERRIDE_PHASE = class_2960.method_60655("fabric", "override");
    public static final class_2960 DEFAULT_PHASE = Event.DEFAULT_PHASE;
    public static final class_2960 WRAP_PHASE = class_2960.method_60655("fabric", "wrap");
    public static final class_2960 WRAP_LAST_PHASE = class_2960.method_60655("fabric", "wrap_last");

    private ModelModifier() {}

    @FunctionalInterface
    public interface OnLoad {
        class_1100 modifyModelOnLoad(class_1100 model, Context context);

        interface Context {
            class_2960 id();
        }
    }
}
