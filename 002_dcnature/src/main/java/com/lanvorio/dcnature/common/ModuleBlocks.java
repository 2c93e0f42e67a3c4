package com.lanvorio.dcnature.common;

import com.lanvorio.dcnature.Decocraft;
import com.lanvorio.dcnature.common.blocks.DecoAnimatedBlock;
import com.lanvorio.dcnature.common.blocks.DecoBedBlock;
import com.lanvorio.dcnature.common.blocks.DecoFakeBlock;
import com.lanvorio.dcnature.common.blocks.DecoJukeboxBlock;
import com.lanvorio.dcnature.common.blocks.DecoSeatBlock;
import com.lanvorio.dcnature.common.blocks.DecoStorageBlock;
import com.lanvorio.dcnature.common.blocks.DecoWaterBlock;
import com.lanvorio.dcnature.common.blocks.DecobenchBlock;
import com.lanvorio.dcnature.common.blocks.DecocraftBlock;
import com.lanvorio.dcnature.common.blocks.DecomposerBlock;
import com.lanvorio.dcnature.common.items.DecoBlockItem;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelLoader;
import com.lanvorio.dcnature.utils.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Block management module for Decocraft Nature.
 * Handles dynamic block registration from JSON definitions.
 */
public class ModuleBlocks {
    // Registry for dynamic blocks
    public static Map<String, class_2248> DECOBLOCKS = Collections.synchronizedMap(new HashMap<>()); // Made thread-safe
    /**
     * Holds every block put into DECOBLOCKS, in registration order, including hidden and fake
     * blocks; only ever appended to, never cleared.
     */
    public static final List<class_2248> DECOBLOCKS_TABS = new ArrayList<>();
    /**
     * Keyed by the entry's tabs value; hidden entries and "fake_block" types never reach this map,
     * so a tab can be absent rather than empty.
     */
    public static final Map<String, List<class_2248>> BLOCKS_PER_GROUP = Collections.synchronizedMap(new HashMap<>()); // Made thread-safe
    
    // Block classification arrays
    public static class_2248[] SCRIPT_FLIPBOOK_TE_NEEDED = {};
    /**
     * These arrays stay empty until loadBlocksFromResources copies the temporary lists into them,
     * so any reader running before that sees no blocks.
     */
    public static class_2248[] ANIMATED_TE_NEEDED = {};
    public static class_2248[] JUKEBOX_TE_NEEDED = {};
    public static class_2248[] STORAGE_TE_NEEDED = {};
    public static class_2248[] DECOBENCH_TE_NEEDED = {};
    public static class_2248[] DECOMPOSER_TE_NEEDED = {};
    
    // Model and entry mappings
    public static Map<String, BBModel> MAT_TO_BB_MODEL = Collections.synchronizedMap(new HashMap<>()); // Made thread-safe
    /**
     * Keyed by the same unique id as DECOBLOCKS (decoref, else material), not by the raw material
     * name.
     */
    public static Map<String, JsonContainer.Entry> MAT_TO_ENTRY = Collections.synchronizedMap(new HashMap<>()); // Made thread-safe
    /**
     * If two entries share a material, the later one wins and the earlier decoref is lost from
     * this map.
     */
    public static Map<String, String> MATERIAL_TO_DECOREF = Collections.synchronizedMap(new HashMap<>()); // Maps material name to decoref for colored variants
    
    // Special blocks
    public static class_2248 DECOFAKE;
    
    // Thread-safe cache for preloaded models
    private static final ConcurrentHashMap<String, BBModel> MODEL_CACHE = new ConcurrentHashMap<>();
    /**
     * Caps how many model loads are in flight at once; 120 models run as batches of 50, 50 and 20.
     */
    private static final int BATCH_SIZE = 50;
    
    // Temporary storage for block classification
    private static List<class_2248> scriptTeNeeded = new ArrayList<>();
    /**
     * Filled by registerDynamicBlockWithCachedModel and copied into the public arrays afterwards;
     * a block lands in at most one of these lists.
     */
    private static List<class_2248> animatedTeNeeded = new ArrayList<>();
    private static List<class_2248> jukeboxTeNeeded = new ArrayList<>();
    private static List<class_2248> storageTeNeeded = new ArrayList<>();
    private static List<class_2248> decobenchTeNeeded = new ArrayList<>();
    private static List<class_2248> decomposerTeNeeded = new ArrayList<>();
    
    // Guard against double-initialization
    private static boolean initialized = false;
    
    /**
     * Initialize all blocks for the mod.
     * Called during Fabric mod initialization.
     */
    public static void initialize() {
        // The flag is a plain boolean, so this guard only covers repeated calls from one thread.
        if (initialized) {
            Decocraft.LOGGER.info("ModuleBlocks already initialized, skipping");
            return;
        }
        // Set before loading, so a load that fails partway is never retried by a later call.
        initialized = true;
        
        // Register dynamic blocks from resources
        registerDynamicBlocks();
    }
    
    /**
     * Register BlockItems for all dynamically loaded blocks.
     * This must be called AFTER blocks are registered with Minecraft (during BLOCK registration)
     * and BEFORE items are frozen.
     */
    public static void registerBlockItems() {
        // These counters are tallied but never read or logged.
        int registered = 0;
        int skipped = 0;
        
        // Iterating a synchronizedMap's entry set is not itself locked; nothing may add to
        // DECOBLOCKS while this loop runs.
        for (Map.Entry<String, class_2248> entry : DECOBLOCKS.entrySet()) {
            String uniqueId = entry.getKey();
            class_2248 block = entry.getValue();
            
            // Hidden blocks get no BlockItem
            if (block instanceof DecocraftBlock decoBlock && decoBlock.meta.hidden) {
                skipped++;
                continue;
            }
            
            try {
                // Create BlockItem
                class_2960 itemId = class_2960.method_60655("decocraft_nature", uniqueId);
                class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, itemId);
                // Use DecoBlockItem instead of BlockItem to fix facing/rotation issue
                // DecoBlockItem uses player's facing direction instead of clicked side
                class_1747 blockItem = new DecoBlockItem(
                    block, 
                    new class_1792.class_1793().method_63686(itemKey)
                );
                // A failure here is logged and skipped, leaving that block without an item while
                // the others still register.
                class_2378.method_10230(class_7923.field_41178, itemId, blockItem);
                registered++;
            } catch (Exception e) {
                Decocraft.LOGGER.error("Failed to register BlockItem for {}: {}", uniqueId, e.getMessage());
            }
        }
        
    }
    
    /**
     * Register all dynamic blocks from resource files.
     */
    private static void registerDynamicBlocks() {
        // Any failure is logged and swallowed, so mod start-up goes on with whatever blocks
        // registered before the error.
        try {
            loadBlocksFromResources();
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load dynamic blocks: {}", e.getMessage(), e);
        }
    }

    
    /**
     * Load blocks from the JSON files listed in the registry.
     */
    private static void loadBlocksFromResources() {
        // Load from centralized registry file (decocraft.json)
        List<JsonContainer.Entry> blockEntries = loadFromCentralizedRegistry();
        
        // The timer starts after the registry JSON is read, so the logged time covers model
        // loading and registration only.
        long startTime = System.currentTimeMillis();
        Decocraft.LOGGER.info("Loading {} block entries", blockEntries.size());
        
        // Load models in batches for optimal performance
        loadModelsInBatches(blockEntries);
        
        // Register blocks with cached models
        for (JsonContainer.Entry entry : blockEntries) {
            // Models must all be cached first; an entry whose model failed to load is skipped with
            // an error.
            registerDynamicBlockWithCachedModel(entry);
        }
        
        // Copy classification lists to arrays
        SCRIPT_FLIPBOOK_TE_NEEDED = scriptTeNeeded.toArray(new class_2248[0]);
        // Runs once after every entry, so blocks registered later would not appear in these
        // arrays.
        ANIMATED_TE_NEEDED = animatedTeNeeded.toArray(new class_2248[0]);
        JUKEBOX_TE_NEEDED = jukeboxTeNeeded.toArray(new class_2248[0]);
        STORAGE_TE_NEEDED = storageTeNeeded.toArray(new class_2248[0]);
        DECOBENCH_TE_NEEDED = decobenchTeNeeded.toArray(new class_2248[0]);
        DECOMPOSER_TE_NEEDED = decomposerTeNeeded.toArray(new class_2248[0]);
        
        // Register BlockItems NOW while registries are still unfrozen
        registerBlockItems();
        
        // The count logged is the size of DECOBLOCKS, which excludes skipped, air and failed
        // entries.
        long endTime = System.currentTimeMillis();
        Decocraft.LOGGER.info("Block registration complete - {} blocks registered in {}ms", 
            DECOBLOCKS.size(), (endTime - startTime));
    }
    
    /**
     * Load blocks from centralized registry file (decocraft.json).
     */
    private static List<JsonContainer.Entry> loadFromCentralizedRegistry() {
        // Stays empty if the registry file fails, so the caller then registers no blocks rather
        // than failing.
        List<JsonContainer.Entry> entries = new ArrayList<>();
        List<JsonContainer.Entry> boundingBoxes = new ArrayList<>();
        
        try {
            // Load list of json files from centralized registry
            String registryPath = "assets/decocraft_nature/decocraft.json";
            // Each returned path is relative to assets/decocraft_nature/.
            String[] paths = JsonParser.parseFiles(registryPath);
            
            if (paths != null) {
                for (String path : paths) {
                    // Each file is loaded on its own, so one bad file does not stop the rest.
                    try {
                        String fullPath = "assets/decocraft_nature/" + path;
                        JsonContainer container = JsonParser.parseDecocraft(fullPath);
                        
                        if (container != null) {
                            // Add all blocks from this JSON file
                            if (container.models != null) {
                                entries.addAll(Arrays.asList(container.models));
                            }
                            // Add bounding boxes if present
                            if (container.bounding_boxes != null) {
                                boundingBoxes.addAll(Arrays.asList(container.bounding_boxes));
                            }
                        } else {
                            // A null container is treated as an optional file being absent, not as
                            // an error.
                            Decocraft.LOGGER.debug("Skipping missing optional file: {}", path);
                        }
                    } catch (Exception e) {
                        Decocraft.LOGGER.error("Failed to load JSON file: {} - {}", path, e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load centralized registry: {}", e.getMessage(), e);
        }
        
        // Parse bounding boxes
        readBoundingBoxes(boundingBoxes);
        
        // Bounding boxes are parsed into MAT_TO_BB_MODEL before returning, and block registration
        // can later overwrite those keys.
        return entries;
    }
    
    /**
     * Load models in parallel batches.
     */
    private static void loadModelsInBatches(List<JsonContainer.Entry> blockEntries) {
        // Extract unique model names
        Set<String> uniqueModels = blockEntries.stream()
            .map(entry -> entry.model)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        
        // Entries that share a model name load it only once; entries with a null model are dropped
        // here and fail the cache lookup later.
        List<String> modelNames = new ArrayList<>(uniqueModels);
        
        // Process in batches for optimal CPU utilization
        for (int i = 0; i < modelNames.size(); i += BATCH_SIZE) {
            int endIndex = Math.min(i + BATCH_SIZE, modelNames.size());
            List<String> batch = modelNames.subList(i, endIndex);
            
            // Create futures for this batch
            List<CompletableFuture<Void>> batchFutures = batch.stream()
                .map(modelName -> CompletableFuture.runAsync(() -> {
                    try {
                        BBModel model = loadBBModelFromFile(modelName);
                        if (model != null) {
                            // Loads that fail are left out of the cache; they are not stored as
                            // null, since ConcurrentHashMap rejects null values.
                            MODEL_CACHE.put(modelName, model);
                        }
                    } catch (Exception e) {
                        Decocraft.LOGGER.error("Failed to load model {} in batch: {}", modelName, e.getMessage());
                    }
                }, ForkJoinPool.commonPool()))
                .collect(Collectors.toList());
            
            
            // Wait for this batch to complete before processing next
            CompletableFuture<Void> batchCompletion = CompletableFuture.allOf(
                batchFutures.toArray(new CompletableFuture[0]));
            
            try {
                // Each batch ends before the next starts; errors inside a task are already caught,
                // so this catch is a backstop.
                batchCompletion.join();
            } catch (Exception e) {
                Decocraft.LOGGER.error("Error completing model loading batch: {}", e.getMessage());
            }
        }
    }
    

    
    /**
     * Register dynamic block with model from cache.
     */
    private static void registerDynamicBlockWithCachedModel(JsonContainer.Entry entry) {
        try {
            // Skip entries with empty material (they might be bounding box only entries)
            if (entry == null || entry.material == null || entry.material.trim().isEmpty()) {
                return;
            }
            
            // Get model from cache
            BBModel model = MODEL_CACHE.get(entry.model);
            if (model == null) {
                Decocraft.LOGGER.error("Model not found in cache: {} for entry: {}", entry.model, entry.material);
                return;
            }
            
            // Determine unique ID (use decoref if present, otherwise material)
            String uniqueId = entry.decoref != null ? entry.decoref : entry.material;
            
            // Skip entries with null or empty unique ID
            if (uniqueId == null || uniqueId.trim().isEmpty()) {
                return;
            }
            
            // Skip block registration for air (it's a vanilla block)
            if ("air".equals(uniqueId) || "minecraft:air".equals(uniqueId)) {
                return;
            }
            
            // Handle script light sources
            if (entry.script != null && entry.script.light > 0) {
                // A positive script light overrides the entry's lighting, and this changes the
                // shared entry object in place.
                entry.lighting = entry.script.light;
            }
            
            // Store mappings
            MAT_TO_BB_MODEL.put(uniqueId, model);
            MAT_TO_ENTRY.put(uniqueId, entry);
            
            // Store material to decoref mapping for creative tab display name
            if (entry.material != null && !entry.material.isEmpty()) {
                MATERIAL_TO_DECOREF.put(entry.material, uniqueId);
            }
            
            // Create block ID and register it NOW during initialization
            class_2960 blockId = class_2960.method_60655("decocraft_nature", uniqueId);
            
            // Create the block instance
            class_5321<class_2248> blockKey = class_5321.method_29179(class_7924.field_41254, blockId);
            // Returns null on failure; the null then goes to registration on the next line before
            // the check below.
            class_2248 block = createBlock(entry, model, blockKey);
            
            // Register the block immediately during initialization
            class_2378.method_10230(class_7923.field_41175, blockId, block);
            
            // A null or air block is kept out of DECOBLOCKS and so gets no item.
            if (block == null || block == class_2246.field_10124) {  // Skip if block creation failed or returned air
                return;
            }
            
            // Add to registry
            DECOBLOCKS.put(uniqueId, block);
            DECOBLOCKS_TABS.add(block);
            
            // Group by category (skip hidden and fake blocks)
            if (!entry.hidden && !Objects.equals(entry.type, "fake_block")) {
                // Reached only for blocks that are neither hidden nor "fake_block".
                BLOCKS_PER_GROUP.computeIfAbsent(entry.tabs, k -> new ArrayList<>()).add(block);
            }
            
            // Classify block for special handling (workbench > storage > regular)
            // IMPORTANT: Check workbench FIRST to prevent it from going to storageTeNeeded
            if ("decobench".equals(uniqueId) || "decobench".equals(entry.type) || "nature_bench".equals(entry.type)) {
                decobenchTeNeeded.add(block);
            } else if ("decomposer".equals(uniqueId) || "decomposer".equals(entry.type) || "sprouting_table".equals(entry.type)) {
                decomposerTeNeeded.add(block);
            } else if (entry.script != null && entry.script.on_use != null && 
                      entry.script.on_use.storage != null && entry.script.on_use.storage.length == 2) {
                storageTeNeeded.add(block);
            } else if (Objects.equals(entry.type, "jukebox")) {
                jukeboxTeNeeded.add(block);
            } else if (Objects.equals(entry.type, "animated")) {
                animatedTeNeeded.add(block);
            } else if (entry.script != null && (entry.script.trigger != null || entry.script.on_use != null || entry.script.particles != null)) {
                scriptTeNeeded.add(block);
            }
            
        } catch (Exception e) {
            // Throws NullPointerException itself if entry was null and the failure came before the
            // early return.
            Decocraft.LOGGER.error("Failed to register block {}: {}", entry.material, e.getMessage(), e);
        }
    }
    
    /**
     * Load BBModel from resource file.
     */
    private static BBModel loadBBModelFromFile(String modelName) {
        try {
            String modelPath = "assets/decocraft_nature/models/bbmodel/" + modelName + ".bbmodel";
            // Resources resolve through this class's loader, so the model path is relative to the
            // classpath root.
            InputStream stream = ModuleBlocks.class.getClassLoader().getResourceAsStream(modelPath);
            if (stream != null) {
                try (stream) {
                    // Parse the model with BBModelLoader; the stream is closed when the try ends.
                    return new BBModelLoader().loadModel(stream);
                }
            } else {
                Decocraft.LOGGER.error("[ModuleBlocks] BBModel not found: {}", modelPath);
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to load BBModel {}: {}", modelName, e.getMessage());
        }
        // Null means not found or a parse failure; the caller caches nothing for it.
        return null;
    }
    

    
    /**
     * Parse bounding boxes for blocks.
     */
    private static void readBoundingBoxes(List<JsonContainer.Entry> boundingBoxes) {
        try {
            for (JsonContainer.Entry meta : boundingBoxes) {
                // Bounding box models come from a folder separate from block models.
                String bbPath = "assets/decocraft_nature/bounding_boxes/" + meta.model + ".bbmodel";
                BBModel model = JsonParser.parseModel(bbPath);
                
                // Key by material, falling back to the model name
                String key = meta.material != null ? meta.material : meta.model;
                // One failed box aborts the whole loop, because the try wraps every box.
                MAT_TO_BB_MODEL.put(key, model);
            }
        } catch (Exception e) {
            Decocraft.LOGGER.error("Failed to read bounding boxes: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Create appropriate block type based on metadata.
     */
    private static class_2248 createBlock(JsonContainer.Entry meta, BBModel model, class_5321<class_2248> blockKey) {
        try {
            // Use decoref if present, otherwise material
            String uniqueId = meta.decoref != null ? meta.decoref : meta.material;
            
            // Check for specific block types by ID first
            if ("decobench".equals(uniqueId)) {
                return new DecobenchBlock(meta, model, blockKey);
            }
            if ("decomposer".equals(uniqueId)) {
                return new DecomposerBlock(meta, model, blockKey);
            }
            
            // Check for storage blocks
            if (meta.script != null && meta.script.on_use != null && 
                meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                // Storage is chosen before above_water and type, so a storage "bed" becomes a
                // storage block.
                return new DecoStorageBlock(meta, model, blockKey);
            }
            
            // Check for water blocks
            if (meta.above_water) {
                // above_water wins over every type value below.
                return new DecoWaterBlock(meta, model, blockKey);
            }
            
            // Check type field
            if (meta.type != null) {
                switch (meta.type) {
                    case "bed":
                        return new DecoBedBlock(meta, model, blockKey);
                    case "seat":
                        return new DecoSeatBlock(meta, model, blockKey);
                    case "jukebox":
                        return new DecoJukeboxBlock(meta, model, blockKey);
                    case "animated":
                        return new DecoAnimatedBlock(meta, model, blockKey);
                    case "water":
                        return new DecoWaterBlock(meta, model, blockKey);
                    case "decobench":
                        return new DecobenchBlock(meta, model, blockKey);
                    case "nature_bench":
                        return new DecobenchBlock(meta, model, blockKey);
                    case "decomposer":
                        return new DecomposerBlock(meta, model, blockKey);
                    case "sprouting_table":
                        return new DecomposerBlock(meta, model, blockKey);
                    case "fake_block":
                        return new DecoFakeBlock(meta, model, blockKey);
                    // "painting" is not a custom block type - treat as regular block
                    default:
                        // Unknown type, default to regular block
                        break;
                }
            }
            
            // Default to regular block
            return new DecocraftBlock(meta, model, blockKey);
            
        } catch (Exception e) {
            Decocraft.LOGGER.error("Error creating block for {}: {}", 
                meta.decoref != null ? meta.decoref : meta.material, e.getMessage(), e);
            // Null makes the caller skip the block, though it is still handed to registration.
            return null;
        }
    }
}
