// Stand-in for Minecraft's JsonHelper (class_3518)
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class class_3518
{
    public static float method_15259(JsonObject json, String key)
    {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber())
            throw new JsonSyntaxException("Expected " + key + " to be a float");
        return e.getAsFloat();
    }

    /**
     * Non-primitive values go straight to gson here, where the game's helper rejects them with
     * JsonSyntaxException.
     */
    public static boolean method_15258(JsonObject json, String key, boolean fallback)
    {
        JsonElement e = json.get(key);
        return e == null ? fallback : e.getAsBoolean();
    }

    public static String method_15253(JsonObject json, String key, String fallback)
    {
        JsonElement e = json.get(key);
        return e == null ? fallback : e.getAsString();
    }
}
