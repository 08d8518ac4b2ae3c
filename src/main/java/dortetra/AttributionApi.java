/*
 * Retrofit endpoint that posts a form-encoded map of fields to the device attribution path and
 * returns the server's wrapped attribution entity.
 */
package dortetra;

import com.elvino.transfer.feature.channel_dsp.entity.DspAttributionEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AttributionApi {
	
	@POST("api/dev/device/attribute")
	@FormUrlEncoded
	Call<BaseRequestEntity<DspAttributionEntity>> requestAttribution(
			@FieldMap Map<String, String> dspParams);
}
