/*
 * Reads a JSON file or stream with Gson into a tree of plain data classes, each with a copy
 * constructor. Either constructor parses a whole JsonContainer into entries, so parsed data is
 * read as entries.models and entries.bounding_boxes, not from the constructed object. Nested
 * classes have no-arg constructors, so Gson keeps their field initializers as defaults for missing
 * keys.
 */
package com.lanvorio.dcnature.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

public class JsonContainer {
    /**
     * Transient so Gson skips it; the constructed object's own models and bounding_boxes stay
     * null.
     */
    public transient JsonContainer entries;
    public Entry[] models;
    public Entry[] bounding_boxes;

    public JsonContainer(String path) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Only IOException from opening or closing the file is caught, leaving entries null;
        // Gson's unchecked parse exceptions still propagate.
        try (FileReader reader = new FileReader(path)){
            this.entries = gson.fromJson(reader, JsonContainer.class);
        } catch (IOException exc){
            exc.printStackTrace();
        }
    }
    public JsonContainer(InputStream stream){
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Nothing is caught here, so read and parse failures reach the caller, who also keeps
        // ownership of the stream.
        this.entries = gson.fromJson(new InputStreamReader(stream), JsonContainer.class);
    }

    /**
     * Gson builds each array element through the no-arg constructor, so keys absent from the JSON
     * keep these initializers, e.g. culling true and default_animation idle.
     */
    public static class Entry {
        public String name;
        public String model;
        public String material;
        public String decoref;
        public String shape;
        public String type;
        public float scale;
        public boolean hidden;
        public String tabs;
        public boolean transparency;
        public boolean passable;
        public boolean above_water;
        public boolean culling = true;
        public String default_animation = "idle";
        public float[] crafting_color = {-1f,-1f,-1f};
        public int lighting = 0;
        public Script script = new Script();
        public FlipBook flipbook = new FlipBook();
        /**
         * No initializer, so it stays null unless the JSON supplies a composite object.
         */
        public Composite composite;

        // Copy constructor
        public Entry(Entry other) {
            this.name = other.name;
            this.model = other.model;
            this.material = other.material;
            this.decoref = other.decoref;
            this.shape = other.shape;
            this.type = other.type;
            this.scale = other.scale;
            this.hidden = other.hidden;
            this.tabs = other.tabs;
            this.transparency = other.transparency;
            this.passable = other.passable;
            this.above_water = other.above_water;
            this.culling = other.culling;
            this.default_animation = other.default_animation;
            // The array and nested objects are duplicated so edits to the copy leave the source
            // alone; a null source value gets a fresh Entry's default, except composite, which
            // stays null.
            this.crafting_color = other.crafting_color != null ? other.crafting_color.clone() : new float[]{-1f,-1f,-1f};
            this.lighting = other.lighting;
            this.script = other.script != null ? new Script(other.script) : new Script();
            this.flipbook = other.flipbook != null ? new FlipBook(other.flipbook) : new FlipBook();
            this.composite = other.composite != null ? new Composite(other.composite) : null;
        }

        public Entry() {}
    }

    public static class Composite {
        public String model;
        /**
         * A composite without an anchor key gets disc.
         */
        public String anchor = "disc";
        public String texture;

        // Copy constructor
        public Composite(Composite other) {
            this.model = other.model;
            this.anchor = other.anchor;
            this.texture = other.texture;
        }

        public Composite() {}
    }

    public static class Script {
        public Action on_use;
        public Action shift_on_use;
        public Action added;
        public Action removed;
        public Action trigger;
        public Action animation_start;
        public Action animation_end;
        public Action tool_modelswitch;
        public int counter = -1;
        public int light = 0;
        /**
         * Null when the JSON has no particles object.
         */
        public HashMap<String, Particle> particles;

        // Copy constructor
        public Script(Script other) {
            this.on_use = other.on_use != null ? new Action(other.on_use) : null;
            this.shift_on_use = other.shift_on_use != null ? new Action(other.shift_on_use) : null;
            this.added = other.added != null ? new Action(other.added) : null;
            this.removed = other.removed != null ? new Action(other.removed) : null;
            this.trigger = other.trigger != null ? new Action(other.trigger) : null;
            this.animation_start = other.animation_start != null ? new Action(other.animation_start) : null;
            this.animation_end = other.animation_end != null ? new Action(other.animation_end) : null;
            this.tool_modelswitch = other.tool_modelswitch != null ? new Action(other.tool_modelswitch) : null;
            this.counter = other.counter;
            this.light = other.light;
            // The map is shared, not copied, so changes to it show in both Script instances.
            this.particles = other.particles;
        }

        public Script() {}
    }

    public static class Action {
        public String link;
        public String sound;
        public List<Animation> animations;
        public int[] storage;

        // Copy constructor
        public Action(Action other) {
            this.link = other.link;
            this.sound = other.sound;
            // The list and array are shared with other, so this copy is shallow for them.
            this.animations = other.animations;
            this.storage = other.storage;
        }

        public Action() {}
    }

    public static class Animation {
        public String to;
        public String from;

        // Copy constructor
        public Animation(Animation other) {
            this.to = other.to;
            this.from = other.from;
        }

        public Animation() {}
    }

    public static class FlipBook {
        public int frametime = -1;
        public int images = 1;

        // Copy constructor
        public FlipBook(FlipBook other) {
            // Both fields are primitives, so this copy is complete.
            this.frametime = other.frametime;
            this.images = other.images;
        }

        public FlipBook() {}
    }

    public static class Particle {
        public String name;
        public float vx = 0;
        public float vy = 0;
        public float vz = 0;
        public int delay = 0;
        public float size = 1;

        // Copy constructor
        public Particle(Particle other) {
            // Every field is a String or primitive, so the copy is independent of other.
            this.name = other.name;
            this.vx = other.vx;
            this.vy = other.vy;
            this.vz = other.vz;
            this.delay = other.delay;
            this.size = other.size;
        }

        public Particle() {}
    }
}
