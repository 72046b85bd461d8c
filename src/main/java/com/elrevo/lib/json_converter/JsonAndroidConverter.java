/*
 * Converts Dto objects to and from JSON with the org.json classes, driven by each Dto's
 * descriptor: each field's type reads its value from, or writes it into, a JSONObject under the
 * field's name. When reading, the reader is first drained into a string, and each object is made
 * with the class's no-argument constructor. Inside the try blocks every failure becomes a
 * ConvertException, including a class that isn't a Dto.
 */
package com.elrevo.lib.json_converter;

import com.elrevo.lib.dto.Dto;
import com.elrevo.lib.dto.field.Field;
import com.elrevo.lib.stream_utils.StreamUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonAndroidConverter implements IJsonConverter {
	private StreamUtils utils = new StreamUtils();
	
    protected void readFromJSONObject(JSONObject jsonObj, Dto dtoObj) throws Exception {
        for (Field eachField : dtoObj.getDescriptor().getFields()) {
            // Fields are handled in descriptor order, and a throw from any field type stops the
            // read.
            eachField.getType().readFromJson(jsonObj, eachField.getName(), eachField.getName(), dtoObj);
        }
    }

    @Override
    public <T> T fromJson(Reader reader, Class<T> clazz) throws ConvertException {
		try {
			T obj = clazz.newInstance();
			Dto dtoObj = (Dto)obj;

			String jsonString = utils.readString(reader);
			JSONObject jsonObj = new JSONObject(jsonString);
			
			readFromJSONObject(jsonObj, dtoObj);
			
			return obj;
		} catch (Exception e) {
			throw new ConvertException(e);
		}
    }
    
    @Override
    public <T> List<T> fromJsonList(Reader reader, Class<T> clazz) throws ConvertException {
		List<T> resultList = new ArrayList<T>();
		try {
			String jsonString = utils.readString(reader);
			
			// The bare text null yields an empty list instead of a parse error; that list is
			// immutable, unlike the ArrayList returned otherwise.
			if ("null".equals(jsonString)) {
				resultList = Collections.emptyList();
			} else {
				JSONArray objectsArray = new JSONArray(jsonString);
				
				for (int i = 0; i < objectsArray.length(); i++) {
				    // Each element gets a fresh instance; an element that isn't a JSON object
				    // makes getJSONObject throw, which fails the whole list.
				    T obj = clazz.newInstance();
				    Dto dtoObj = (Dto)obj;
				    
				    JSONObject jsonObj = objectsArray.getJSONObject(i);
					readFromJSONObject(jsonObj, dtoObj);
					
					resultList.add(obj);
				}
			}
		} catch (Exception e) {
			throw new ConvertException(e);
		}

		return resultList;
	}

	@Override
	public String toJson(Object obj) throws ConvertException {
		// This cast runs outside the try, so a non-Dto argument surfaces as ClassCastException,
		// not ConvertException.
		Dto dtoObj = (Dto)obj;

		try {
			JSONObject jsonObj = new JSONObject();
			
	        for (Field eachField : dtoObj.getDescriptor().getFields()) {
	            eachField.getType().writeToJson(jsonObj, eachField.getName(), eachField.getName(), dtoObj);
	        }
	        
	        return jsonObj.toString();
		} catch (Exception e) {
			throw new ConvertException(e);
		}
	}
	
}
