// Stand-in for Minecraft's TextFieldWidget (class_342): text editing with a cursor, no selection
package net.minecraft;

public class class_342 {
    private final class_327 textRenderer;
    private final int x, y, width, height;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean visible = true, focused, drawsBackground = true;
    private int editableColor = 0xE0E0E0;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        this.textRenderer = textRenderer;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
        }
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public void method_1862(boolean visible) {
        this.visible = visible;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        if (drawsBackground) context.method_25294(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF000000);
        context.method_51433(textRenderer, text, drawsBackground ? x + 4 : x, drawsBackground ? y + (height - 8) / 2 : y, editableColor, true);
    }

    public boolean method_25400(class_11905 input) {
        // Only visibility is checked here, where the game's field ignores typed characters unless
        // it is active, that is visible, focused and editable.
        if (!visible) return false;
        int c = input.comp_4793();
        if (c == '\u00a7' || c < ' ' || c == 127) return false;
        write(new String(Character.toChars(c)));
        return true;
    }

    public boolean method_25404(class_11908 input) {
        if (!visible || !focused) return false;
        // Only Backspace, Delete, Left, Right, Home and End are handled here, where the game's
        // field also has selection, Control word jumps, select-all, copy, cut and paste.
        switch (input.comp_4795()) {
            case 259 -> erase(-1);
            case 261 -> erase(1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void write(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
    }

    private void erase(int offset) {
        int from = Math.max(0, Math.min(cursor, cursor + offset));
        int to = Math.min(text.length(), Math.max(cursor, cursor + offset));
        if (from == to) return;
        text = text.substring(0, from) + text.substring(to);
        cursor = from;
    }
}
