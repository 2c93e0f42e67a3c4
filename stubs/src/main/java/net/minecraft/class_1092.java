// Stand-in for Minecraft's BakedModelManager (class_1092): reads the block-state files and item model
// files (assets/<namespace>/blockstates/<id>.json, items/<id>.json) of the registered blocks and items
// from the class path, loads the models they name through the model loading plugins' on-load modifiers
// and bakes those that have geometry; each block-state variant is baked turned by its x and y rotation,
// and a state gets the first variant whose listed properties it has. Models that no plugin provides
// (plain JSON models) are not loaded.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_1092 {
    public static final class_2960 field_64468 = class_1059.field_5275;
    private final class_1060 textureManager;
    private final Map<class_2960, class_1100> unbaked = new HashMap<>();
    private final Map<String, class_10817> baked = new HashMap<>();
    private final Map<class_2680, class_10817> blockModels = new HashMap<>();
    private final Map<class_2960, class_10817> itemModels = new HashMap<>();
    private final class_7775 baker;
    private Event<ModelModifier.OnLoad> onLoad;

    public class_1092(class_1060 textureManager) {
        this.textureManager = textureManager;
        this.baker = () -> (sprite, name) -> ((class_1059) textureManager.method_4619(sprite.atlas())).method_4608(sprite.texture());
    }

    public void reload() {
        unbaked.clear();
        baked.clear();
        blockModels.clear();
        itemModels.clear();
        onLoad = EventFactory.createWithPhases(ModelModifier.OnLoad.class, listeners -> (model, context) -> {
            for (ModelModifier.OnLoad listener : listeners) model = listener.modifyModelOnLoad(model, context);
            return model;
        }, ModelModifier.OVERRIDE_PHASE, ModelModifier.DEFAULT_PHASE, ModelModifier.WRAP_PHASE, ModelModifier.WRAP_LAST_PHASE);
        ModelLoadingPlugin.Context pluginContext = () -> onLoad;
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.REGISTERED) plugin.initialize(pluginContext);

        for (class_2248 block : class_7923.field_41175) {
            JsonObject file = read(class_7923.field_41175.method_10221(block), "blockstates");
            if (file == null) continue;
            for (class_2680 state : block.field_10647.method_11662()) {
                for (Map.Entry<String, JsonElement> variant : file.getAsJsonObject("variants").entrySet()) {
                    if (!matches(state, variant.getKey())) continue;
                    // Only a single object per variant is read; the game also takes an array of
                    // weighted models, and honours uvlock.
                    JsonObject v = variant.getValue().getAsJsonObject();
                    class_10817 model = bake(v.get("model").getAsString(), v.has("x") ? v.get("x").getAsInt() : 0, v.has("y") ? v.get("y").getAsInt() : 0);
                    if (model != null) blockModels.put(state, model);
                    break;
                }
            }
        }
        for (class_1792 item : class_7923.field_41178) {
            class_2960 id = class_7923.field_41178.method_10221(item);
            JsonObject file = read(id, "items");
            // Only the plain model type's model id is read; the game's other item model types, and
            // tints, are not.
            class_10817 model = file == null ? null : bake(file.getAsJsonObject("model").get("model").getAsString(), 0, 0);
            if (model != null) itemModels.put(id, model);
        }
    }

    private static JsonObject read(class_2960 id, String folder) {
        String path = "assets/" + id.method_12836() + "/" + folder + "/" + id.method_12832() + ".json";
        try (var in = class_1092.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // A variant key such as "facing=north,waterlogged=false"; the empty key matches every state
    private static boolean matches(class_2680 state, String key) {
        for (String pair : key.isEmpty() ? new String[0] : key.split(",")) {
            String[] kv = pair.split("=");
            if (state.method_11656().entrySet().stream().noneMatch(e -> e.getKey().method_11899().equals(kv[0]) && String.valueOf(e.getValue()).equals(kv[1]))) return false;
        }
        return true;
    }

    // Baked once per model and rotation; the rotation is the game's ModelRotation for the variant's x and y
    private class_10817 bake(String modelId, int x, int y) {
        class_2960 id = class_2960.method_60654(modelId);
        String key = id + " " + x + " " + y;
        if (baked.containsKey(key)) return baked.get(key);
        if (!unbaked.containsKey(id)) unbaked.put(id, onLoad.invoker().modifyModelOnLoad(null, () -> id));
        class_1100 model = unbaked.get(id);
        class_10820 geometry = model == null ? null : model.comp_3739();
        Matrix4f rotation = new Matrix4f().rotation(new Quaternionf().rotateYXZ((float) Math.toRadians(-y), (float) Math.toRadians(-x), 0));
        class_3665 settings = new class_3665() {
            public class_4590 method_3509() {
                return new class_4590(rotation);
            }
        };
        baked.put(key, geometry == null ? null : geometry.bake(new class_10419(model.comp_3743().textures()), baker, settings, id::toString));
        return baked.get(key);
    }

    // The baked model of a block state (the game's block models), and of an item (its item model)
    public class_10817 getModel(class_2680 state) {
        return blockModels.get(state);
    }

    public class_10817 getItemModel(class_2960 itemId) {
        return itemModels.get(itemId);
    }
}
