// Stand-in for the host platform (see README): makes LWCTemplates.
package com.lanvebex.i3dx.lwc;

import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.IPLMKweFactory;
import com.lanvebex.knowledge_itfs.IPLMKweFactoryWithBLs;

import java.util.Map;

import matrix.db.Context;

public class LWCTemplateFactory implements IPLMKweFactory, IPLMKweFactoryWithBLs {

	@Override
	public IKweInstance createConnection(Context context, String type, IKweInstance owner) {
		LWCTemplate template = new LWCTemplate(context, "businessobject", type);
		template.owner = ((LWCKweKernelObjectWrapper) owner).id;
		return template;
	}

	@Override
	public IKweInstance createInstance(Context context, IPLMKweFactory factory, Map<String, IKweValue> values, Object unused1,
			Object unused2, IKweInstance father, IKweInstance child, Object unused3) {
		LWCTemplate template = new LWCTemplate(context, father == null ? "businessobject" : "connection", values.get("type").toString());
		if (father != null) {
			template.from = ((LWCKweKernelObjectWrapper) father).id;
			template.to = ((LWCKweKernelObjectWrapper) child).id;
		}
		values.forEach((name, value) -> {
			if (!name.equals("type")) {
				template.attributes.put(name, value.toString());
			}
		});
		return template;
	}

	@Override
	public IKweInstance createInstanceFrom(Context context, IKweInstance template, Map<String, IKweValue> values, IKweInstance parent,
			IKweInstance child, IKweInstance reference) {
		LWCTemplate instance = (LWCTemplate) template;
		instance.from = ((LWCKweKernelObjectWrapper) parent).id;
		instance.to = ((LWCKweKernelObjectWrapper) child).id;
		return instance;
	}
}
