// Stand-in for Minecraft's TextRenderer (class_327): a fixed 6 px advance per character,
// formatting codes (section sign plus one character) take no width
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else width += 6;
        }
        return width;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}
