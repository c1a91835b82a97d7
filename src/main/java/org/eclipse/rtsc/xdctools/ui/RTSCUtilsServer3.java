/*
 * Flattens device, toolchain, endianness and ELF settings into one string map and hands it to the
 * inherited prodUtils lookup for a target name.
 */
package org.eclipse.rtsc.xdctools.ui;

import com.ti.common.core.ICommonTypes;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.rtsc.xdctools.managedbuild.core.IRTSCUtilsServer3;

public class RTSCUtilsServer3 extends RTSCUtilsServer2 implements IRTSCUtilsServer3 {
	public String getRtscTarget(	
			ICommonTypes.DeviceFamily deviceFamily,
			ICommonTypes.DeviceVariant deviceVariant,
			String deviceName,
			Map<String, String> extraInfo,
			ICommonTypes.ToolChain toolChain, 
			ICommonTypes.Endianness endianness, 
			boolean isElf) 
	{
		
		// Null arguments are omitted from the map; only "elf" is always set.
		Map<String, String> props = new HashMap<String, String>();
		if(deviceName != null)
			props.put("deviceName", deviceName);

		if(deviceVariant != null){
			props.put("deviceVariant", deviceVariant.name());
		}

		if(deviceFamily != null){
			props.put("deviceFamily", deviceFamily.name());
		}

		if(endianness != null){
			// Endianness alone is lowercased; the other enums keep their constant names.
			props.put("endianness", endianness.name().toLowerCase());
		}

		if(toolChain != null){
			props.put("toolChain", toolChain.name());
		}

		props.put("elf", isElf ? "true" : "false");

		// Copied last, so extra entries override same-named keys set above, such as "elf";
		// extraInfo must be non-null.
		for(String key : extraInfo.keySet()){
			props.put(key, extraInfo.get(key));
		}

		return prodUtils.getRTSCTarget(props);
	}
}
