// Stand-in for Fabric API's ModelLoadingPlugin: registered plugins are initialized by the model
// manager each time models load
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.event.Event;

public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> REGISTERED = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) {
        REGISTERED.add(plugin);
    }

    void initialize(Context context);

    interface Context {
        Event<ModelModifier.OnLoad> modifyModelOnLoad();
    }
}
