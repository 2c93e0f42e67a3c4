// Stand-in for Minecraft's Text (class_2561): a literal string or a translation key. A key reads as
// the game's language (en_us) has it: the assets/<namespace>/lang/en_us.json files on the class path
// for minecraft and each mod id (fabric.mod.json); a key that no file has stays the key
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_2561
{
    private static Map<String, String> language;
    private final String text;
    private final boolean translatable;

    private class_2561(String text, boolean translatable)
    {
        this.text = text;
        this.translatable = translatable;
    }

    public static class_2561 method_43470(String text) { return new class_2561(text, false); }
    public static class_2561 method_43471(String key) { return new class_2561(key, true); }

    public String getString() { return translatable ? language().getOrDefault(text, text) : text; }
    /**
     * Gives the bare text or key; Minecraft's Text prints a description of its contents instead.
     */
    public String toString() { return text; }

    private static synchronized Map<String, String> language()
    {
        if (language != null)
            return language;
        language = new HashMap<>();
        ClassLoader loader = class_2561.class.getClassLoader();
        try
        {
            List<String> namespaces = new ArrayList<>(List.of("minecraft"));
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json")))
                namespaces.add(read(mod).get("id").getAsString());
            for (String namespace : namespaces)
                for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json")))
                    read(file).entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return language;
    }

    private static JsonObject read(URL url) throws IOException
    {
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))
        {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
