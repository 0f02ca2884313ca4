// Stand-in for the host platform (see README): the init values a caller gives the business logic.
package com.lanvebex.platform.model.itf.kwe;

import com.lanvebex.knowledge_itfs.IKweValue;

import java.util.Map;

public interface IBLParameters {

	Map<String, IKweValue> getMapInfosForInit();
}
