/*
 * Parses a JSON body into KakaoLocalResponseData with Jackson, skipping JSON fields the data class
 * lacks. Malformed JSON makes the constructor throw IOException, and getResponseData returns the
 * parsed object.
 */
package me.talrerix.postnumber.network.result;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class KakaoLocalResponse {

	private KakaoLocalResponseData responseData = null;

	public KakaoLocalResponse(String jsonString) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		responseData = mapper.readValue(jsonString,new TypeReference<KakaoLocalResponseData>(){});
	}

	public KakaoLocalResponseData getResponseData(){
		return responseData;
	}

}
