package me.talrerix.postnumber.network.result;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import me.talrerix.postnumber.network.data.DocumentData;

/**
 * The body of the local address search answer; only the matched documents are read.
 */
public class KakaoLocalResponseData {

	@JsonProperty("documents")
	private List<DocumentData> documents = null;

	public List<DocumentData> getDocuments() {
		return documents;
	}
}
