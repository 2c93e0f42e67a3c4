/*
 * Loads JSON and model resources from the class path through the class loader. A missing resource
 * or a read failure ends in a DecoException, except in parseDecocraft, which returns null for a
 * missing resource, so its callers must check for null.
 */
package com.lanvorio.dcnature.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvorio.dcnature.DecoException;
import com.lanvorio.dcnature.common.JsonContainer;
import com.lanvorio.dcnature.models.bbmodel.BBModel;
import com.lanvorio.dcnature.models.bbmodel.BBModelLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonParser {
	
	public static String[] parseFiles(String location) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		try {
			InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);
			if(stream != null) {
				try (InputStreamReader reader = new InputStreamReader(stream)) {
					// Expects a top-level JSON array of strings. Gson parse errors are unchecked,
					// so they bypass the IOException catch and reach the caller unchanged.
					return gson.fromJson(reader, String[].class);
				}
			}
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		// Reached only when the resource is missing or reading threw an IOException.
		throw new DecoException("Could not find or parse: " + location);
	}
	
	public static JsonContainer parseDecocraft(String location) {
		JsonContainer models=null;
		
		try {
			InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);
			if(stream != null) {
				models = new JsonContainer(stream).entries;
			} else {
				// Resource not found - might be from an addon mod that isn't loaded
				// Return null instead of throwing exception to allow optional addon modules
				System.out.println("[JsonParser] Resource not found (may be from optional addon): " + location);
				return null;
			}
		}catch(Exception e) {
			e.printStackTrace();
			throw new DecoException("Error! Problem reading " + location);
		}
		
		// Reached when the container was built but its entries are null.
		if(models == null) {
			throw new DecoException("Error! The number of models is null for: " + location);
		}
		
		return models;
	}
	
	public static BBModel parseModel(String location) {
		BBModel model=null;
		
		try {
			InputStream stream = JsonParser.class.getClassLoader().getResourceAsStream(location);
			if(stream != null)
				model=new BBModelLoader().loadModel(stream);
		}catch(Exception e) {
			e.printStackTrace();
			throw new DecoException("Error finding the bbmodel: " + location);
		}
		
		// A missing resource leaves model null and lands here, while exceptions from the loader
		// raise the earlier message instead.
		if(model==null) {
			throw new DecoException("Error loading BBModel from: " + location);
		}
		
		return model;
	}
}
