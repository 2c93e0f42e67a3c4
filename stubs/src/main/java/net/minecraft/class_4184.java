// Stand-in for Minecraft's Camera (class_4184)
package net.minecraft;

public class class_4184 {
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private float lastTickDelta;

    // Puts the camera at the focused entity's eyes
    public void update(class_1297 focusedEntity, float tickDelta) {
        this.focusedEntity = focusedEntity;
        this.lastTickDelta = tickDelta;
        // Always the eye position, unlike Minecraft, which also moves the camera back in third
        // person.
        this.pos = focusedEntity.method_5836(tickDelta);
    }

    public class_243 method_19326() {
        return pos;
    }

    public class_1297 method_19331() {
        return focusedEntity;
    }

    public float method_55437() {
        return lastTickDelta;
    }
}
