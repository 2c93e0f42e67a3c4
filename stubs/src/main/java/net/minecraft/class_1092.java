// Stand-in for Minecraft's BakedModelManager (class_1092): loads each block's model id through the
// model loading plugins' on-load modifiers and bakes the models that have geometry
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public class class_1092 {
    public static final class_2960 field_64468 = class_1059.field_5275;
    private final class_1060 textureManager;
    private final Map<class_2960, class_1100> unbaked = new LinkedHashMap<>();
    private final Map<class_2960, class_10817> baked = new LinkedHashMap<>();

    public class_1092(class_1060 textureManager) {
        this.textureManager = textureManager;
    }

    // The model ids of all registered blocks: <namespace>:block/<path>
    public void reload() {
        List<class_2960> ids = new ArrayList<>();
        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            ids.add(class_2960.method_60655(id.method_12836(), "block/" + id.method_12832()));
        }
        reload(ids);
    }

    public void reload(Collection<class_2960> modelIds) {
        unbaked.clear();
        baked.clear();
        Event<ModelModifier.OnLoad> onLoad = EventFactory.createWithPhases(ModelModifier.OnLoad.class, listeners -> (model, context) -> {
            for (ModelModifier.OnLoad listener : listeners) model = listener.modifyModelOnLoad(model, context);
            return model;
        }, ModelModifier.OVERRIDE_PHASE, ModelModifier.DEFAULT_PHASE, ModelModifier.WRAP_PHASE, ModelModifier.WRAP_LAST_PHASE);
        ModelLoadingPlugin.Context pluginContext = () -> onLoad;
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.REGISTERED) plugin.initialize(pluginContext);

        class_7775 baker = () -> (sprite, model) -> ((class_1059) textureManager.method_4619(sprite.atlas())).method_4608(sprite.texture());
        class_3665 settings = new class_3665() {};
        for (class_2960 id : modelIds) {
            class_1100 model = onLoad.invoker().modifyModelOnLoad(null, () -> id);
            if (model == null) continue;
            unbaked.put(id, model);
            class_10820 geometry = model.comp_3739();
            if (geometry != null) {
                baked.put(id, geometry.bake(new class_10419(model.comp_3743().textures()), baker, settings, id::toString));
            }
        }
    }

    public class_1100 getUnbakedModel(class_2960 id) {
        return unbaked.get(id);
    }

    public class_10817 getBakedGeometry(class_2960 id) {
        return baked.get(id);
    }
}
