/*
 * Builds a fixed lookup table from device name strings to per-device maps keyed by
 * ICommonTypes.DeviceFamily with String values. The constructor fills the whole table, and because
 * the class is itself a HashMap, callers read and change it through the ordinary map methods. Keys
 * match exactly and case-sensitively, so "omap3530" is not found while "OMAP3530" is.
 */
package org.eclipse.rtsc.xdctools.ui.utils;

import com.ti.common.core.ICommonTypes;

import java.util.HashMap;

/**
 * Package-private, and like any HashMap it does no locking of its own, so threads that write to it
 * after construction must coordinate outside it.
 */
class RtscTargetMap extends HashMap<String, HashMap<ICommonTypes.DeviceFamily, String>>
{
	/**
	 * Each put inserts one key with its own new empty inner map, so no two keys share an inner map
	 * and filling one leaves the others empty. The order of the puts has no effect on lookup or on
	 * iteration order, which HashMap does not keep.
	 */
	RtscTargetMap()
	  {
	    // Each value starts as an empty map, so a get for any DeviceFamily returns null until
	    // something is put into it.
	    put("OMAP2430", new HashMap<>());
	    put("OMAP2431", new HashMap<>());
	    put("OMAP2530", new HashMap<>());
	    put("OMAP2531", new HashMap<>());
	    put("OMAP3403", new HashMap<>());
	    put("OMAP3425", new HashMap<>());
	    put("OMAP3430", new HashMap<>());
	    put("OMAP3503", new HashMap<>());
	    put("OMAP3505", new HashMap<>());
	    put("OMAP3515", new HashMap<>());
	    put("OMAP3517", new HashMap<>());
	    put("OMAP3525", new HashMap<>());
	    put("OMAP3530", new HashMap<>());
	    // Keys are whole strings: a lookup of "OMAPL" or "OMAP" alone finds nothing, because
	    // HashMap does no prefix matching.
	    put("OMAPL108", new HashMap<>());
	    put("OMAPL118", new HashMap<>());
	    put("OMAPL137", new HashMap<>());
	    put("OMAPL138", new HashMap<>());
	    put("TMS320C1030", new HashMap<>());
	    put("TMS320C2430", new HashMap<>());
	    put("TMS320C3430", new HashMap<>());
	    // TMS320C5912 is put again in a later group; that later put replaces this empty map with
	    // another empty one, and the key is still counted once.
	    put("TMS320C5912", new HashMap<>());
	    put("TMS320DM355", new HashMap<>());
	    put("TMS320DM357", new HashMap<>());
	    put("TMS320DM510", new HashMap<>());
	    put("TMS320DM6443", new HashMap<>());
	    put("TMS320DM6446", new HashMap<>());
	    put("TMS320DM6467", new HashMap<>());
	    put("TMS320DM740", new HashMap<>());
	    put("TMS320DA805", new HashMap<>());
	    put("TMS320DA807", new HashMap<>());
	    put("TMS320DA808", new HashMap<>());
	    put("TMS320DA810", new HashMap<>());
	    // The slash is just a character of the key; nothing splits "DA810/DA80x" into two names,
	    // so a lookup of "DA810" alone does not reach this entry.
	    put("DA810/DA80x", new HashMap<>());
	    put("DA830/DA828", new HashMap<>());
	    put("TMS320DA828", new HashMap<>());
	    put("TMS320DA830", new HashMap<>());
	    put("TMS320DA840", new HashMap<>());
	    // TMS320DM357 is put three times in all: earlier, here and on the next line. Each repeat
	    // swaps in a fresh empty map, which loses nothing because no inner map has been filled
	    // yet, and size() counts the key once.
	    put("TMS320DM357", new HashMap<>());
	    put("TMS320DM357", new HashMap<>());
	    // Keys need not start with TMS320; any string works, and the prefix carries no meaning for
	    // the map.
	    put("TMS470R10", new HashMap<>());
	    put("TMS570PSF762", new HashMap<>());
	    // Names such as TMS320F2801 and TMS320F28015 are distinct keys; one being a prefix of the
	    // other does not link them.
	    put("TMS320F2801", new HashMap<>());
	    put("TMS320F28015", new HashMap<>());
	    put("TMS320F28016", new HashMap<>());
	    put("TMS320F2802", new HashMap<>());
	    put("TMS320F28022", new HashMap<>());
	    put("TMS320F28023", new HashMap<>());
	    put("TMS320F28024", new HashMap<>());
	    put("TMS320F28025", new HashMap<>());
	    put("TMS320F28026", new HashMap<>());
	    put("TMS320F28027", new HashMap<>());
	    put("TMS320F28032", new HashMap<>());
	    put("TMS320F28033", new HashMap<>());
	    put("TMS320F28034", new HashMap<>());
	    put("TMS320F28035", new HashMap<>());
	    put("TMS320F28044", new HashMap<>());
	    put("TMS320F2806", new HashMap<>());
	    put("TMS320F2808", new HashMap<>());
	    put("TMS320F2809", new HashMap<>());
	    put("TMS320F2810", new HashMap<>());
	    put("TMS320F2811", new HashMap<>());
	    put("TMS320F2812", new HashMap<>());
	    put("TMS320F28232", new HashMap<>());
	    put("TMS320F28234", new HashMap<>());
	    put("TMS320F28235", new HashMap<>());
	    put("TMS320F28332", new HashMap<>());
	    put("TMS320F28334", new HashMap<>());
	    put("TMS320F28335", new HashMap<>());
	    put("TMS320F28341", new HashMap<>());
	    put("TMS320F28342", new HashMap<>());
	    put("TMS320F28343", new HashMap<>());
	    put("TMS320F28344", new HashMap<>());
	    put("TMS320F28345", new HashMap<>());
	    put("TMS320F28346", new HashMap<>());
	    put("TMS320C5401", new HashMap<>());
	    put("TMS320C5402", new HashMap<>());
	    // A suffix letter makes a separate key: TMS320C5402 and TMS320C5402A each get their own
	    // empty inner map.
	    put("TMS320C5402A", new HashMap<>());
	    put("TMS320C5404", new HashMap<>());
	    put("TMS320C5405", new HashMap<>());
	    put("TMS320C5407", new HashMap<>());
	    put("TMS320C5409", new HashMap<>());
	    put("TMS320C5409A", new HashMap<>());
	    put("TMS320C5410", new HashMap<>());
	    put("TMS320C5410A", new HashMap<>());
	    put("TMS320C5416", new HashMap<>());
	    put("TMS320C5420", new HashMap<>());
	    put("TMS320C5421", new HashMap<>());
	    put("TMS320C5440", new HashMap<>());
	    put("TMS320C5441", new HashMap<>());
	    put("TMS320C5470", new HashMap<>());
	    put("TMS320C5471", new HashMap<>());
	    put("TMS320C549", new HashMap<>());
	    put("TMS320C54CST", new HashMap<>());
	    put("TMS320CDM270", new HashMap<>());
	    put("TMS320CDM310", new HashMap<>());
	    put("TMS320CDM320", new HashMap<>());

	    // Blank lines between groups only separate the source; every key from every group lands in
	    // one flat table.
	    put("TMS320C5501", new HashMap<>());
	    put("TMS320C5502", new HashMap<>());
	    put("TMS320C5503", new HashMap<>());
	    put("TMS320C5504", new HashMap<>());
	    put("TMS320C5505", new HashMap<>());
	    put("TMS320C5507", new HashMap<>());
	    put("TMS320C5509", new HashMap<>());
	    put("TMS320C5509A", new HashMap<>());
	    put("TMS320C5510", new HashMap<>());
	    put("TMS320C5510A", new HashMap<>());
	    put("TMS320C5514", new HashMap<>());
	    put("TMS320C5515", new HashMap<>());
	    put("TMS320C5561", new HashMap<>());

	    put("TMS320C5903", new HashMap<>());
	    put("TMS320C5905", new HashMap<>());
	    put("TMS320C5910", new HashMap<>());
	    put("TMS320C5912", new HashMap<>());
	    put("TMS320C5944", new HashMap<>());
	    put("TMS320C5946", new HashMap<>());
	    put("TMS320C5948", new HashMap<>());
	    put("TMS320DA255", new HashMap<>());
	    put("TMS320DA295", new HashMap<>());
	    put("TMS320DA300", new HashMap<>());
	    put("TNETV1050", new HashMap<>());
	    put("TNETV1055", new HashMap<>());


	    put("TMS320C6201", new HashMap<>());
	    put("TMS320C6202", new HashMap<>());
	    put("TMS320C6203", new HashMap<>());
	    put("TMS320C6203B", new HashMap<>());
	    put("TMS320C6204", new HashMap<>());
	    put("TMS320C6205", new HashMap<>());
	    put("TMS320C6211", new HashMap<>());
	    put("TMS320C6211B", new HashMap<>());
	    put("TMS320C6410", new HashMap<>());
	    put("TMS320C6411", new HashMap<>());
	    put("TMS320C6412", new HashMap<>());
	    put("TMS320C6413", new HashMap<>());
	    put("TMS320C6414", new HashMap<>());
	    put("TMS320C6415", new HashMap<>());
	    put("TMS320C6416", new HashMap<>());
	    put("TMS320C6418", new HashMap<>());
	    put("TMS320C6421", new HashMap<>());
	    put("TMS320C6424", new HashMap<>());
	    put("TMS320C6428", new HashMap<>());
	    put("TMS320C6452", new HashMap<>());
	    put("TMS320C6454", new HashMap<>());
	    put("TMS320C6455", new HashMap<>());
	    put("TMS320C6457", new HashMap<>());
	    put("TMS320C6472", new HashMap<>());
	    put("TMS320C6474", new HashMap<>());
	    put("TMS320C6701", new HashMap<>());
	    put("TMS320C6711", new HashMap<>());
	    put("TMS320C6711B", new HashMap<>());
	    put("TMS320C6712", new HashMap<>());
	    put("TMS320C6713", new HashMap<>());
	    put("TMS320C6722", new HashMap<>());
	    put("TMS320C6726", new HashMap<>());
	    put("TMS320C6727", new HashMap<>());
	    put("TMS320C6742", new HashMap<>());
	    put("TMS320C6745", new HashMap<>());
	    put("TMS320C6746", new HashMap<>());
	    put("TMS320C6747", new HashMap<>());
	    put("TMS320C6748", new HashMap<>());
	    put("TMS320DA700", new HashMap<>());
	    put("TMS320DA705", new HashMap<>());
	    put("TMS320DA707", new HashMap<>());
	    put("TMS320DA710", new HashMap<>());
	    put("TMS320DM420", new HashMap<>());
	    put("TMS320DM421", new HashMap<>());
	    put("TMS320DM425", new HashMap<>());
	    put("TMS320DM426", new HashMap<>());
	    put("TMS320DM640", new HashMap<>());
	    put("TMS320DM641", new HashMap<>());
	    put("TMS320DM642", new HashMap<>());
	    put("TMS320DM6431", new HashMap<>());
	    put("TMS320DM6433", new HashMap<>());
	    put("TMS320DM6435", new HashMap<>());
	    put("TMS320DM6437", new HashMap<>());
	    put("TMS320DM647", new HashMap<>());
	    // TMS320DM648 is put on this line and the next; the second put replaces the first empty
	    // map, so the pair adds one entry to size().
	    put("TMS320DM648", new HashMap<>());
	    put("TMS320DM648", new HashMap<>());
	    put("TMS320DRA402", new HashMap<>());
	    put("TMS320DRA404", new HashMap<>());
	    put("TMS320DRA406", new HashMap<>());
	    put("TMS320DRA414", new HashMap<>());
	    put("TMS320DRA416", new HashMap<>());
	    put("TMS320DRA442", new HashMap<>());
	    put("TMS320DRA444", new HashMap<>());
	    put("TMS320DRA446", new HashMap<>());
	    put("TMS320DRA447", new HashMap<>());
	    put("TMS320DRA457", new HashMap<>());
	    put("TMS320DRA459", new HashMap<>());
	    put("TMS320CF761990", new HashMap<>());
	    put("TMS320TCI6482", new HashMap<>());
	    put("TMS320TCI6484", new HashMap<>());

	    put("TMS320TCI6486", new HashMap<>());
	    put("TMS320TCI6487", new HashMap<>());
	    put("TMS320TCI6488", new HashMap<>());
	    put("TMS320TCI6496", new HashMap<>());
	    put("TMS320TCI6497", new HashMap<>());
	    put("TMS320TCI6498", new HashMap<>());
	    // After this last put the table holds every distinct name above, each with an inner map
	    // that stays empty until some code puts into it.
	    put("TNETV2685", new HashMap<>());
	  }
}
