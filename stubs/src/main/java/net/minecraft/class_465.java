// Stand-in for Minecraft's HandledScreen (class_465): draws its slots, finds the slot under the
// mouse and turns clicks into slot clicks on its screen handler
package net.minecraft;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public abstract class class_465<T extends class_1703> extends class_437 {
    // Typed as class_1703, not T: the screens test `field_2797 instanceof TheirHandler h`, which
    // Java 17 rejects when the expression's type already is the pattern's type.
    protected final class_1703 field_2797;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25267 = 8;
    protected int field_25268 = 6;
    protected int field_25269 = 8;
    protected int field_25270;
    protected int field_2776;
    protected int field_2800;
    protected class_1735 field_2787;
    protected final class_2561 field_29347 = class_2561.method_43471("container.inventory");

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_25270 = field_2779 - 94;
    }

    @SuppressWarnings("unchecked")
    public T method_17577() {
        return (T) field_2797;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        field_2787 = slotAt(mouseX, mouseY);
        // Only slot items are drawn here; Minecraft also draws the hovered-slot highlight and the
        // stack carried on the cursor.
        for (class_1735 slot : field_2797.field_7761) {
            if (slot.method_7681()) context.method_51427(slot.method_7677(), field_2776 + slot.field_7873, field_2800 + slot.field_7872);
        }
        method_2388(context, mouseX, mouseY);
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_2776 + field_25267, field_2800 + field_25268, 0xFF404040, false);
        context.method_51439(field_22793, field_29347, field_2776 + field_25269, field_2800 + field_25270, 0xFF404040, false);
    }

    protected void method_2380(class_332 context, int x, int y) {
        // Only the stack's name is shown; Minecraft shows the item's full tooltip lines and its
        // tooltip data.
        if (field_2787 != null && field_2787.method_7681()) {
            context.method_51434(field_22793, java.util.List.of(field_2787.method_7677().method_7964()), x, y);
        }
    }

    @Override
    public void method_25393() {
        method_37432();
    }

    protected void method_37432() {
    }

    protected boolean method_2378(int x, int y, int width, int height, double pointX, double pointY) {
        pointX -= field_2776;
        pointY -= field_2800;
        return pointX >= x - 1 && pointX < x + width + 1 && pointY >= y - 1 && pointY < y + height + 1;
    }

    private class_1735 slotAt(double x, double y) {
        for (class_1735 slot : field_2797.field_7761) {
            if (method_2378(slot.field_7873, slot.field_7872, 16, 16, x, y)) return slot;
        }
        return null;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double x = click.comp_4798(), y = click.comp_4799();
        class_1735 slot = slotAt(x, y);
        boolean outside = x < field_2776 || y < field_2800 || x >= field_2776 + field_2792 || y >= field_2800 + field_2779;
        int slotId = outside && slot == null ? -999 : slot != null ? slot.field_7874 : -1;
        if (slotId != -1) {
            method_2383(slot, slotId, click.button(), click.hasShift() && slot != null ? class_1713.field_7794 : class_1713.field_7790);
        }
        return true;
    }

    // The game sends the click to the server, whose handler applies it and sends the changed slots
    // back; in one JVM the local server player's handler is clicked, then copies its contents here.
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        if (slot != null) slotId = slot.field_7874;
        class_3222 server = PayloadTypeRegistry.localPlayer;
        if (server != null && server.field_7512 != null && server.field_7512.clientCopy == field_2797) {
            server.field_7512.method_7593(slotId, button, actionType, server);
            server.field_7512.method_7623();
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (super.method_25404(input)) return true;
        if (input.comp_4795() == 69) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
        super.method_25419();
    }
}
