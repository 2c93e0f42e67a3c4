/*
 * Loads classpath resources by path and turns them into a string array, a JsonContainer of entries
 * or a BBModel. Each method opens the resource through this class's class loader, so paths are
 * relative to the classpath root. Failures surface as DecoException rather than checked
 * exceptions, except that parseDecocraft treats a missing resource as normal and returns null.
 */
package com.lanvorio.decocraft_nature.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvorio.decocraft_nature.DecoException;
import com.lanvorio.decocraft_nature.common.JsonContainer;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModel;
import com.lanvorio.decocraft_nature.models.bbmodel.BBModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonParser
{
    //used to parse Json files or Resources
    public static String[] parseFiles(String path)
    {
        GsonBuilder gsonBuilder = new GsonBuilder().setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        try
        {
            InputStream inputStream = JsonParser.class.getClassLoader().getResourceAsStream(path);
            // A null stream means the resource was not found; control then falls through to the
            // DecoException below, as it does after an IOException from the reader.
            if (inputStream != null)
            {
                try (InputStreamReader reader = new InputStreamReader(inputStream))
                {
                    // Expects the JSON root to be an array of strings.
                    return gson.fromJson(reader, String[].class);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        throw new DecoException("Could not find or parse: " + path);
    }

    public static JsonContainer parseDecocraft(String path)
    {
        JsonContainer jsonContainer = null;
        try
        {
            InputStream inputStream = JsonParser.class.getClassLoader().getResourceAsStream(path);
            // A missing file is logged and answered with null, so callers must check for null
            // instead of catching an exception.
            if (inputStream == null)
            {
                System.out.println("[JsonParser] Resource not found (may be from optional addon): " + path);
                return null;
            }
            jsonContainer = new JsonContainer(inputStream).entries;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DecoException("Error! Problem reading " + path);
        }
        // Reached when the stream was read but its entries came back null.
        if(jsonContainer == null)
        {
            throw new DecoException("Error! The number of models is null for: " + path);
        }
        return jsonContainer;
    }

    public static BBModel parseModel(String path)
    {
        BBModel model = null;
        try
        {
            InputStream inputStream = JsonParser.class.getClassLoader().getResourceAsStream(path);
            // When the stream is null, model stays null and the check below throws.
            if (inputStream != null)
            {
                model = new BBModelLoader().loadModel(inputStream);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new DecoException("Error finding the bbmodel: " + path);
        }
        if (model == null)
        {
            throw new DecoException("Error loading BBModel from: " + path);
        }
        return model;
    }
}
