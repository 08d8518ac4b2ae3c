package dortetra;

import com.elvino.transfer.feature.channel_dsp.entity.DspAttributionEntity;
import com.elvino.transfer.library.base.entity.BaseRequestEntity;

import java.util.Map;

import z.k0.c;
import z.k0.d;
import z.k0.l;

public interface AttributionApi {
	
	/**
	 * The params map, for example gaid, goes to api/dev/device/attribute.
	 */
	@l("api/dev/device/attribute")
	@d
	z.d<BaseRequestEntity<DspAttributionEntity>> requestAttribution(
			@c Map<String, String> dspParams);
}
