package com.lanvorio.decocraft_nature.models.bbmodel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.Animation;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.Animator;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.ElementBase;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.Locator;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.MarkerColor;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.OutlinerCube;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.OutlinerGroup;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.OutlinerNode;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelParts.UVCoordinate;
import com.lanvorio.decocraft_nature.models.libgdx.Vector3;
import com.lanvorio.decocraft_nature.utils.ExpressionBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.Direction;

/**
 * Loader for BBModel files from Blockbench.
 * <p>
 * This loader can parse a BBModel file, either from an absolute path, from
 * a JSON object, or from a `Reader` for an input stream.
 * <p>
 * This will correctly load a model even if this model frankenstein uses
 * settings from multiple different versions of Blockbench.
 *
 */
public class BBModelLoader {
    // Gson instance with type adapters for deserialization
    private static final Gson gson;

    static {
        // Every adapter registered here applies to all parsing done through this shared instance,
        // including the nested lookups made by OutlinerNodeAdapter, which calls back into this
        // same static field.
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        gsonBuilder.registerTypeAdapter(Direction.class, new DirectionAdapter());
        gsonBuilder.registerTypeAdapter(Vector3.class, new Vector3Adapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.UVCoordinate.class, new UVCoordinateAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.MarkerColor.class, new MarkerColorAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.OutlinerNode.class, new OutlinerNodeAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.ElementBase.class, new ElementBaseAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.UVOffset.class, new UVOffsetAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.VisibleBounds.class, new VisibleBoundsAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.Channel.class, new EnumChannelAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.Interpolation.class, new EnumInterpolationAdapter());
        gsonBuilder.registerTypeAdapter(BBModelParts.DataPoint.class, new DataPointAdapter());
        // The TypeToken is needed because Gson matches adapters by their full generic type, so
        // only fields declared exactly as Map<UUID, Animator> pick up AnimatorMapAdapter.
        gsonBuilder.registerTypeAdapter(new TypeToken<Map<UUID, BBModelParts.Animator>>(){}.getType(), new AnimatorMapAdapter());
        gson = gsonBuilder.create();
    }

    public static void main(String[] args) {
        new BBModelLoader().loadModel("src/main/resources/assets/decocraft_nature/models/tmp/portable_record_player.bbmodel");
    }

    /**
     * Loads a BBModel from a path on the filesystem.
     *
     * @param pathString - path to the BBModel file
     * @return the parsed BBModel
     */
    public BBModel loadModel(String pathString) {
        // Every exception is printed and swallowed, so a missing file or malformed JSON gives a
        // null result and callers have to check for it.
        try(Reader reader = new FileReader(pathString)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a BBModel from a {@link InputStream}.
     *
     * @param path - stream of the BBModel file
     * @return the parsed BBModel
     */
    public BBModel loadModel(InputStream path) {
        // The reader uses the platform default charset and closes the caller's stream when it
        // finishes. On an IOException the method returns null.
        try(Reader reader = new InputStreamReader(path)) {
            return loadModel(reader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A runtime parse error thrown by Gson is not caught here and reaches the caller unchanged.
     */
    public BBModel loadModel(Reader reader) {
        BBModel bbmodel = gson.fromJson(reader, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    /**
     * Loads a BBModel from a {@link JsonObject} (i.e., the JSON contents of the file, as a {@link JsonObject}).
     *
     * @param modelContents - the JSON contents of the BBModel file
     * @param ctx - the {@link JsonDeserializationContext} of the current deserialization
     * @return the parsed BBModel
     */
    public BBModel loadModel(JsonDeserializationContext ctx, JsonObject modelContents) {
        BBModel bbmodel = gson.fromJson(modelContents, BBModel.class);
        parse(bbmodel);
        return bbmodel;
    }

    /**
     * The cube must already be in uuidMap from the elements list. An outliner UUID with no
     * matching element adds a null to the flat list, and the parent assignment then throws.
     */
    private void parseOutlinerCube(@Nonnull BBModel target, @Nonnull OutlinerCube outlinerCube, OutlinerGroup parent) {
        // Add the element to the flat list
        ElementBase ref = target.uuidMap.get(outlinerCube.uuid);
        target.outlinerFlatList.add(ref);

        // Set the parent reference if it exists
        if (null != parent) {
            target.uuidMap.get(outlinerCube.uuid).parent = parent;
        }
    }

    /**
     * Groups read from the top-level "groups" array are registered first. When the outliner names
     * the same UUID, the object already in the map is kept and only its children are taken from
     * the outliner, so settings read from "groups" stay in place.
     */
    private void parseOutlinerGroup(@Nonnull BBModel target, @Nonnull OutlinerGroup outlinerGroup, OutlinerGroup parent) {
        OutlinerGroup newOutliner;
        if (target.uuidMap.containsKey(outlinerGroup.uuid)) {
            // Update children for an already existing outliner group
            newOutliner = ((OutlinerGroup) target.uuidMap.get(outlinerGroup.uuid));
            newOutliner.children = outlinerGroup.children;
        } else {
            newOutliner = outlinerGroup;
            target.uuidMap.put(newOutliner.uuid, newOutliner);
        }

        // Add the group to the flat list
        target.outlinerFlatList.add(newOutliner);

        // Set the parent reference if it exists
        if (null != parent) {
            newOutliner.parent = parent;
        }

        // Process the children of the outliner group
        for (OutlinerNode child : newOutliner.children) {
            parseOutliner(target, child, newOutliner);
        }
    }

    private void parseLocator(@Nonnull BBModel target, @Nonnull Locator outlinerLocator, OutlinerGroup parent) {
        target.uuidMap.put(outlinerLocator.uuid, outlinerLocator);

        // Add the locator to the flat list
        target.outlinerFlatList.add(outlinerLocator);

        // Set the parent reference if it exists
        if (null != parent) {
            outlinerLocator.parent = parent;
        }

        if (target.locators != null && outlinerLocator.name != null) {
            target.locators.put(outlinerLocator.name, outlinerLocator);
        }
    }

    /**
     * Anything that is neither a group nor a locator is treated as a cube, because
     * OutlinerNodeAdapter creates OutlinerCube for every bare UUID string.
     */
    private void parseOutliner(@Nonnull BBModel target, @Nonnull OutlinerNode outliner, OutlinerGroup parent) {
        if (outliner instanceof OutlinerGroup) {
            parseOutlinerGroup(target, (OutlinerGroup)outliner, parent);
        }
        else if (outliner instanceof Locator) {
            parseLocator(target, (Locator)outliner, parent);
        }
        else {
            parseOutlinerCube(target, (OutlinerCube)outliner, parent);
        }
    }

    /**
     * The order matters. uuidMap has to hold every element and group before the outliner walk,
     * since cubes and existing groups are looked up by UUID during that walk. textures, elements
     * and outliner must not be null.
     */
    private void parse(@Nonnull BBModel target) {
        // Process the textures
        target.textureImages = new ArrayList<>(target.textures.size());

        // Process the groups and elements
        target.uuidMap = new HashMap<UUID,ElementBase>(target.elements.size());
        target.locators = new HashMap<String,Locator>();
        for (ElementBase element : target.elements) {
            target.uuidMap.put(element.uuid, element);
            // Locators may appear both in elements and in the outliner. Both paths put into the
            // same name-keyed map, so the entry seen last wins for a given name.
            if (element instanceof Locator locator && locator.name != null) {
                target.locators.put(locator.name, locator);
            }
        }

        if (target.groups != null) {
            for (OutlinerGroup group : target.groups) {
                target.uuidMap.put(group.uuid, group);
            }
        }

        // Figure out hierarchy information
        target.outlinerFlatList = new ArrayList<ElementBase>(target.elements.size());
        for (OutlinerNode node : target.outliner) {
            parseOutliner(target, node, null);
        }

        // Process the animations
        if (target.animations != null) {
            // Animations with duplicate names overwrite one another, and the last one in the array
            // wins. animationPerName stays unset when the file has no animations.
            target.animationPerName = new HashMap<String, BBModelParts.Animation>(target.animations.size());
            for (Animation anim : target.animations) {
                target.animationPerName.put(anim.name, anim);
            }
        }
    }

    /**
     * A type adapter for {@link Direction}
     */
    public static class DirectionAdapter extends TypeAdapter<Direction> {
        @Override
        public void write(JsonWriter out, Direction value) throws IOException {
            // The default-locale lower- and upper-casing here can change letters in some locales,
            // unlike the Locale.ROOT used by the enum adapters below.
            out.value(value.name().toLowerCase());
        }

        @Override
        public Direction read(JsonReader in) throws IOException {
            return Direction.valueOf(in.nextString().toUpperCase());
        }
    }

    /**
     * A type adapter for {@link Vector3}
     */
    public static class Vector3Adapter extends TypeAdapter<Vector3> {
        @Override
        public void write(JsonWriter out, Vector3 value) throws IOException {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public Vector3 read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            in.beginArray();
            float x = (float)in.nextDouble();
            float y = (float)in.nextDouble();
            float z = (float)in.nextDouble();
            in.endArray();

            return new Vector3(x, y, z);
        }
    }

    public static class UVCoordinateAdapter extends TypeAdapter<BBModelParts.UVCoordinate> {
        @Override
        public void write(JsonWriter out, BBModelParts.UVCoordinate value) throws IOException {
            out.beginArray();
            out.value(value.u0);
            out.value(value.v0);
            out.value(value.u1);
            out.value(value.v1);
            out.endArray();
        }

        @Override
        public BBModelParts.UVCoordinate read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            in.beginArray();
            BBModelParts.UVCoordinate readUVCoord = new BBModelParts.UVCoordinate();
            readUVCoord.u0 = (float)in.nextDouble();
            readUVCoord.v0 = (float)in.nextDouble();
            readUVCoord.u1 = (float)in.nextDouble();
            readUVCoord.v1 = (float)in.nextDouble();
            in.endArray();

            return readUVCoord;
        }
    }

    public static class MarkerColorAdapter extends TypeAdapter<BBModelParts.MarkerColor> {
        @Override
        public void write(JsonWriter out, BBModelParts.MarkerColor value) throws IOException {
            out.value(value.ordinal());
        }

        @Override
        public BBModelParts.MarkerColor read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                // A null marker colour becomes LightBlue, not null, so elements always get a
                // colour. Any index outside the enum range throws ArrayIndexOutOfBoundsException.
                return BBModelParts.MarkerColor.LightBlue;
            }

            return BBModelParts.MarkerColor.values()[in.nextInt()];
        }
    }
    
    /**
     * Adapter to deserialize nodes in the "outliner" JSON node.
     */
    public static class OutlinerNodeAdapter extends TypeAdapter<OutlinerNode> {
        @Override
        public void write(JsonWriter out, OutlinerNode value) throws IOException {
            // Not implemented
        }

        @Override
        public OutlinerNode read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            if (in.peek() == JsonToken.BEGIN_OBJECT) {
                // Locators have a 'type' field
                JsonObject obj = gson.fromJson(in, JsonObject.class);
                if (obj.has("type") && "locator".equals(obj.get("type").getAsString())) {
                    return gson.fromJson(obj, Locator.class);
                }
                // Otherwise it's a group
                return gson.fromJson(obj, OutlinerGroup.class);
            }
            
            // Cubes appear in the outliner as plain strings of their UUIDs.
            OutlinerCube cube = new OutlinerCube();
            // Cubes appear as bare UUID strings. A string that is not a UUID throws
            // IllegalArgumentException and stops the whole load.
            cube.uuid = UUID.fromString(in.nextString());
            return cube;
        }
    }

    public static class ElementBaseAdapter extends TypeAdapter<BBModelParts.ElementBase> {
        // We need a local Gson instance to handle the traditional lookup
        // (ala using `fromJson(JsonElement, Class<T>)`) since we are
        // currently writing a custom deserializer (and using a local
        // one makes this much easier). Although, it means we need to
        // manually write out the sub-adapters...
        private final Gson localGson = new GsonBuilder()
            .registerTypeAdapter(Vector3.class, new Vector3Adapter())
            .registerTypeAdapter(UVCoordinate.class, new UVCoordinateAdapter())
            .registerTypeAdapter(MarkerColor.class, new MarkerColorAdapter())
            .registerTypeAdapter(BBModelParts.UVOffset.class, new UVOffsetAdapter())
        .create();

        @Override
        public void write(JsonWriter out, BBModelParts.ElementBase value) throws IOException {
            // Not implemented
        }

        @Override
        public BBModelParts.ElementBase read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            // Read raw json data. not text to deserialize
            JsonObject data = new JsonParser().parse(in).getAsJsonObject();

            // An element counts as a locator only when "type" is exactly "locator". A missing type
            // or any other value is decoded as a plain Element.
            if (data.has("type") && "locator".equals(data.get("type").getAsString())) {
                return localGson.fromJson(data, BBModelParts.Locator.class);
            }
            else {
                return localGson.fromJson(data, BBModelParts.Element.class);
            }
        }
    }

    public static class UVOffsetAdapter extends TypeAdapter<BBModelParts.UVOffset> {
        @Override
        public void write(JsonWriter out, BBModelParts.UVOffset value) throws IOException {
            out.beginArray();
            out.value(value.u_offset);
            out.value(value.v_offset);
            out.endArray();
        }

        @Override
        public BBModelParts.UVOffset read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            in.beginArray();
            BBModelParts.UVOffset readUVOffset = new BBModelParts.UVOffset();
            // Offsets are truncated toward zero, so 3.9 becomes 3 and -1.5 becomes -1.
            readUVOffset.u_offset = (int)in.nextDouble();
            readUVOffset.v_offset = (int)in.nextDouble();
            in.endArray();

            return readUVOffset;
        }
    }

    public static class VisibleBoundsAdapter extends TypeAdapter<BBModelParts.VisibleBounds> {
        @Override
        public void write(JsonWriter out, BBModelParts.VisibleBounds value) throws IOException {
            out.beginArray();
            out.value(value.x);
            out.value(value.y);
            out.value(value.z);
            out.endArray();
        }

        @Override
        public BBModelParts.VisibleBounds read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            in.beginArray();
            BBModelParts.VisibleBounds readVisibleBounds = new BBModelParts.VisibleBounds();
            readVisibleBounds.x = (float)in.nextDouble();
            readVisibleBounds.y = (float)in.nextDouble();
            readVisibleBounds.z = (float)in.nextDouble();
            in.endArray();

            return readVisibleBounds;
        }
    }
    
    public static class EnumChannelAdapter extends TypeAdapter<BBModelParts.Channel> {
        @Override
        public void write(JsonWriter out, BBModelParts.Channel value) throws IOException {
            out.value(value.name().toLowerCase());
        }

        @Override
        public BBModelParts.Channel read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if (in.peek() == JsonToken.NULL) { 
                in.nextNull();
                return null;
            }
            
            return BBModelParts.Channel.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }
    
    public static class EnumInterpolationAdapter extends TypeAdapter<BBModelParts.Interpolation> {
        @Override
        public void write(JsonWriter out, BBModelParts.Interpolation value) throws IOException {
            out.value(value.name().toLowerCase());
        }

        @Override
        public BBModelParts.Interpolation read(JsonReader in) throws IOException {
            // Make sure that we allow for `null` values
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            return BBModelParts.Interpolation.valueOf(in.nextString().toUpperCase(Locale.ROOT));
        }
    }
    
    public static class DataPointAdapter extends TypeAdapter<BBModelParts.DataPoint> {
        @Override
        public void write(JsonWriter out, BBModelParts.DataPoint value) throws IOException {
            out.beginObject();
            out.name("x");
            out.value(value.x);
            out.name("y");
            out.value(value.y);
            out.name("z");
            out.value(value.z);
            out.endObject();
        }

        @Override
        public BBModelParts.DataPoint read(JsonReader in) throws IOException {
            if(in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            
            BBModelParts.DataPoint dataPoint = new BBModelParts.DataPoint();
            in.beginObject();
            
            String fieldname = null;
            while (in.hasNext()) {
                // A name read here stays set until the next name arrives, so each value is routed
                // by the most recent key.
                if (in.peek().equals(JsonToken.NAME)) {
                    fieldname = in.nextName();
                }
                
                if ("x".equals(fieldname)) {
                    // nextString also accepts JSON numbers, which lets numeric values and
                    // expression strings go through the same parser.
                    dataPoint.x = parseFloatValue(in.nextString());
                }
                else if ("y".equals(fieldname)) {
                    dataPoint.y = parseFloatValue(in.nextString());
                }
                else if ("z".equals(fieldname)) {
                    dataPoint.z = parseFloatValue(in.nextString());
                }
                else {
                    // Other fields are not used
                    in.skipValue();
                }
            }
            
            in.endObject();
            return dataPoint;
        }
    }
    
    /**
     * Parse a value that can be either a numeric string or a mathematical expression
     * 
     * @param value String value from the model data
     * @return parsed float value
     */
    private static float parseFloatValue(String value) {
        // Empty or null input gives 0 and does not throw.
        if (value == null || value.isEmpty()) {
            return 0f;
        }
        
        try {
            // Try direct parsing first for simple numeric values
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            // Fall back to expression parsing for formulas
            try {
                ExpressionBuilder builder = new ExpressionBuilder(value);
                var expression = builder.build();
                return (float) expression.evaluate();
            } catch (Exception ex) {
                // If expression parsing also fails, return 0 and log warning
                System.err.println("Failed to parse value: " + value + " - " + ex.getMessage());
                // An expression that cannot be evaluated turns into 0 for that channel, so one bad
                // keyframe does not abort the load.
                return 0f;
            }
        }
    }
    
    public static class AnimatorMapAdapter extends TypeAdapter<Map<UUID, Animator>> {
        @Override
        public void write(JsonWriter out, Map<UUID, Animator> value) throws IOException {
            throw new UnsupportedOperationException("Writing not supported");
        }

        @Override
        public Map<UUID, Animator> read(JsonReader in) throws IOException {
            Map<UUID, Animator> animators = new HashMap<>();
            // A plain Gson is used with none of the custom adapters, so Animator fields are read
            // with default reflection.
            Gson gson = new Gson();
            
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                
                // Entries whose key is not a UUID are skipped
                try {
                    // Only the UUID parse sits in the try. An IllegalArgumentException thrown
                    // while reading an animator would call skipValue on a half-read value.
                    UUID uuid = UUID.fromString(key);
                    
                    // Read the animator data
                    Animator animator = gson.fromJson(in, Animator.class);
                    animators.put(uuid, animator);
                } catch (IllegalArgumentException e) {
                    // Not a valid UUID, skip this entry
                    in.skipValue();
                }
            }
            in.endObject();
            
            return animators;
        }
    }
}
