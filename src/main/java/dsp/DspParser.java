package dsp;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.attribution.model.AbstractAttributionModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Attribution model for this channel that parses the referrer as a JSON object of strings, reading
 * the source from its cha entry and the campaign from its sub entry.
 */
public class DspParser extends AbstractAttributionModel {
	
	public DspParser(String referrer) {
		super(referrer);
	}
	
	
	@Override
	public int getChannel() {
		return 60008;
	}
	
	
	@Override
	public String getSource() {
		return getParam("cha");
	}
	
	
	@Override
	public Map<String, String> parseParams() {
		// An empty referrer yields null rather than an empty map; {"cha":"a","sub":"b"} yields two
		// entries.
		if (TextUtils.isEmpty(referrer)) {
			return null;
		}
		Gson gson = new Gson();
		Type mapType = new TypeToken<HashMap<String, String>>() {
		}.getType();
		return gson.fromJson(referrer, mapType);
	}
	
	@Override
	public String getCampaign() {
		return getParam("sub");
	}
	
}
