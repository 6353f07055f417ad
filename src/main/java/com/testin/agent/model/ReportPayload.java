package com.testin.agent.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One item of an upload: its type ("submit", "exception", "register") and its content, the JSON text that
 * ReportBuilder made (or a start record). toJson() puts the content in as JSON when it is JSON, else as text.
 */
public class ReportPayload {
	private String type;
	private String content;

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			Object data = content;
			if (content != null && content.trim().startsWith("{")) {
				try {
					data = new JSONTokener(content).nextValue();
				} catch (JSONException e) {
					data = content;
				}
			}
			json.put("data", data == null ? JSONObject.NULL : data);
		} catch (JSONException e) {
			// keys are non-null: cannot happen
		}
		return json;
	}
}
