// Stand-in for Minecraft's Items (class_1802): the vanilla items the mod names, registered by id
package net.minecraft;

public class class_1802
{
    public static final class_1792 field_8162 = register("air", new class_1792.class_1793());
    /**
     * These are plain items tied to no block, so using them places nothing, while in the game
     * stone, cobblestone and oak log are block items.
     */
    public static final class_1792 field_20391 = register("stone", new class_1792.class_1793());
    public static final class_1792 field_20412 = register("cobblestone", new class_1792.class_1793());
    public static final class_1792 field_8713 = register("coal", new class_1792.class_1793());
    public static final class_1792 field_8665 = register("charcoal", new class_1792.class_1793());
    public static final class_1792 field_8894 = register("blaze_rod", new class_1792.class_1793());
    /**
     * This is a plain item with a stack size of one, while the game's lava bucket places lava when
     * used.
     */
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792.class_1793().method_7889(1));
    /**
     * In the game, seeds, potatoes, carrots, cocoa beans, kelp and berries are block items that
     * plant, but here they are plain items.
     */
    public static final class_1792 field_8317 = register("wheat_seeds", new class_1792.class_1793());
    public static final class_1792 field_8309 = register("beetroot_seeds", new class_1792.class_1793());
    public static final class_1792 field_46250 = register("melon_seeds", new class_1792.class_1793());
    public static final class_1792 field_46249 = register("pumpkin_seeds", new class_1792.class_1793());
    public static final class_1792 field_8567 = register("potato", new class_1792.class_1793());
    public static final class_1792 field_8179 = register("carrot", new class_1792.class_1793());
    public static final class_1792 field_8116 = register("cocoa_beans", new class_1792.class_1793());
    public static final class_1792 field_17532 = register("kelp", new class_1792.class_1793());
    public static final class_1792 field_16998 = register("sweet_berries", new class_1792.class_1793());
    public static final class_1792 field_28659 = register("glow_berries", new class_1792.class_1793());
    public static final class_1792 field_8583 = register("oak_log", new class_1792.class_1793());
    public static final class_1792 field_8264 = dye("red_dye", class_1767.field_7964);
    public static final class_1792 field_8226 = dye("black_dye", class_1767.field_7963);
    /**
     * This is a plain item here, while the game's bone meal grows crops when used on them.
     */
    public static final class_1792 field_8324 = register("bone_meal", new class_1792.class_1793());
    public static final class_1792 field_8446 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60656("white_dye"),
        new class_1769(class_1767.field_7952, new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, class_2960.method_60656("white_dye")))));
    public static final class_1792 field_8144 = disc("music_disc_13", "13");
    public static final class_1792 field_8075 = disc("music_disc_cat", "cat");
    public static final class_1792 field_8425 = disc("music_disc_blocks", "blocks");
    public static final class_1792 field_8623 = disc("music_disc_chirp", "chirp");
    public static final class_1792 field_8502 = disc("music_disc_far", "far");
    public static final class_1792 field_8534 = disc("music_disc_mall", "mall");
    public static final class_1792 field_8344 = disc("music_disc_mellohi", "mellohi");
    public static final class_1792 field_8834 = disc("music_disc_stal", "stal");
    public static final class_1792 field_8065 = disc("music_disc_strad", "strad");
    public static final class_1792 field_8355 = disc("music_disc_ward", "ward");
    public static final class_1792 field_8731 = disc("music_disc_11", "11");
    public static final class_1792 field_8806 = disc("music_disc_wait", "wait");
    public static final class_1792 field_35358 = disc("music_disc_otherside", "otherside");
    public static final class_1792 field_38973 = disc("music_disc_5", "5");
    public static final class_1792 field_23984 = disc("music_disc_pigstep", "pigstep");
    public static final class_1792 field_44705 = disc("music_disc_relic", "relic");
    public static final class_1792 field_51628 = disc("music_disc_creator", "creator");
    public static final class_1792 field_51629 = disc("music_disc_creator_music_box", "creator_music_box");
    public static final class_1792 field_51630 = disc("music_disc_precipice", "precipice");
    public static final class_1792 field_60667 = disc("music_disc_tears", "tears");
    public static final class_1792 field_61066 = disc("music_disc_lava_chicken", "lava_chicken");

    static
    {
        // Item tags come from data packs in the game; the stand-in binds the one the mod names.
        class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("logs")).bind(field_8583);
    }

    private static class_1792 dye(String path, class_1767 color)
    {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41178, id, new class_1769(color, new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, id))));
    }

    private static class_1792 disc(String path, String song)
    {
        return register(path, new class_1792.class_1793().method_7889(1)
            .method_57349(class_9334.field_52175, class_2960.method_60656(song)));
    }

    private static class_1792 register(String path, class_1792.class_1793 settings)
    {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_10230(class_7923.field_41178, id, new class_1792(settings.method_63686(class_5321.method_29179(class_7924.field_41197, id))));
    }
}
