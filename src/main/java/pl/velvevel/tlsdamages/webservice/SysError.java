/*
 * Turns error-code strings into Android string resource ids for display. The codes live in public
 * static fields and the lookup table in a static HashMap that starts empty; getDescription fills
 * it lazily through refreshTable on a miss. Every listed code maps to the resource of the same
 * name, and an unknown code falls back to SZK_ERR_1002.
 */
package pl.velvevel.tlsdamages.webservice;

import java.util.HashMap;
import java.util.Map;

import pl.velvevel.tlsdamages.R;

public class SysError {
	public static String SZK_ERR_1001 = "SZK_ERR_1001";
	public static String SZK_ERR_1002 = "SZK_ERR_1002";
	public static String SZK_ERR_1003 = "SZK_ERR_1003";
	public static String SZK_ERR_1004 = "SZK_ERR_1004";
	public static String SZK_ERR_1005 = "SZK_ERR_1005";
	public static String SZK_ERR_1006 = "SZK_ERR_1006";
	public static String SZK_ERR_1007 = "SZK_ERR_1007";
	public static String SZK_ERR_1008 = "SZK_ERR_1008";
	public static String SZK_ERR_1009 = "SZK_ERR_1009";
	public static String SZK_ERR_1010 = "SZK_ERR_1010";
	public static String SZK_ERR_1011 = "SZK_ERR_1011";
	public static String SZK_ERR_1012 = "SZK_ERR_1012";
	public static String SZK_ERR_1013 = "SZK_ERR_1013";
	public static String SZK_ERR_1014 = "SZK_ERR_1014";

	/**
	 * SYS_ERR_ codes carry three-digit numbers, unlike the four-digit SZK_, KOD_ and MAG_ groups;
	 * every code must also be put into the table in refreshTable to be found.
	 */
	public static String SYS_ERR_004 = "SYS_ERR_004";
	public static String SYS_ERR_006 = "SYS_ERR_006";
	public static String SYS_ERR_007 = "SYS_ERR_007";
	public static String SYS_ERR_034 = "SYS_ERR_034";
	public static String SYS_ERR_035 = "SYS_ERR_035";
	public static String SYS_ERR_039 = "SYS_ERR_039";
	public static String SYS_ERR_040 = "SYS_ERR_040";
	public static String SYS_ERR_100 = "SYS_ERR_100";
	public static String SYS_ERR_101 = "SYS_ERR_101";
	public static String SYS_ERR_102 = "SYS_ERR_102";
	public static String SYS_ERR_103 = "SYS_ERR_103";
	public static String SYS_ERR_104 = "SYS_ERR_104";

	public static String KOD_ERR_1001 = "KOD_ERR_1001";
	public static String KOD_ERR_1002 = "KOD_ERR_1002";

	public static String MAG_ERR_1001 = "MAG_ERR_1001";

	/**
	 * Starts empty, so the first getDescription call always triggers a refresh; refreshTable is
	 * its only writer.
	 */
	private static Map<String, Integer> errorMap = new HashMap<String, Integer>();

	/**
	 * Example: getDescription("SYS_ERR_004") on an empty map misses, refreshes and returns
	 * R.string.SYS_ERR_004; getDescription("ABC") misses twice and returns R.string.SZK_ERR_1002.
	 * A null key also misses, since no null key is ever put.
	 */
	public static int getDescription(String key) {
		int descr = R.string.SZK_ERR_1002;
		if (errorMap.containsKey(key)) {
			descr = errorMap.get(key);
		} else {
			// Each miss clears and rebuilds the whole table, so every lookup of an unknown code
			// pays for a full refill.
			refreshTable();
			if (errorMap.containsKey(key)) {
				descr = errorMap.get(key);
			} else {
				descr = R.string.SZK_ERR_1002;
			}
		}

		return descr;
	}

	private static void refreshTable() {
		// Clearing first means the map holds exactly the codes listed below, keyed by whatever the
		// public fields hold at this moment.
		errorMap.clear();
		errorMap.put(SZK_ERR_1001, R.string.SZK_ERR_1001);
		errorMap.put(SZK_ERR_1002, R.string.SZK_ERR_1002);
		errorMap.put(SZK_ERR_1003, R.string.SZK_ERR_1003);
		errorMap.put(SZK_ERR_1004, R.string.SZK_ERR_1004);
		errorMap.put(SZK_ERR_1005, R.string.SZK_ERR_1005);
		errorMap.put(SZK_ERR_1006, R.string.SZK_ERR_1006);
		errorMap.put(SZK_ERR_1007, R.string.SZK_ERR_1007);
		errorMap.put(SZK_ERR_1008, R.string.SZK_ERR_1008);
		errorMap.put(SZK_ERR_1009, R.string.SZK_ERR_1009);
		errorMap.put(SZK_ERR_1010, R.string.SZK_ERR_1010);
		errorMap.put(SZK_ERR_1011, R.string.SZK_ERR_1011);
		errorMap.put(SZK_ERR_1012, R.string.SZK_ERR_1012);
		errorMap.put(SZK_ERR_1013, R.string.SZK_ERR_1013);
		errorMap.put(SZK_ERR_1014, R.string.SZK_ERR_1014);

		errorMap.put(SYS_ERR_004, R.string.SYS_ERR_004);
		errorMap.put(SYS_ERR_006, R.string.SYS_ERR_006);
		errorMap.put(SYS_ERR_007, R.string.SYS_ERR_007);
		errorMap.put(SYS_ERR_034, R.string.SYS_ERR_034);
		errorMap.put(SYS_ERR_035, R.string.SYS_ERR_035);
		errorMap.put(SYS_ERR_039, R.string.SYS_ERR_039);
		errorMap.put(SYS_ERR_040, R.string.SYS_ERR_040);
		errorMap.put(SYS_ERR_100, R.string.SYS_ERR_100);
		errorMap.put(SYS_ERR_101, R.string.SYS_ERR_101);
		errorMap.put(SYS_ERR_102, R.string.SYS_ERR_102);
		errorMap.put(SYS_ERR_103, R.string.SYS_ERR_103);
		errorMap.put(SYS_ERR_104, R.string.SYS_ERR_104);

		errorMap.put(KOD_ERR_1001, R.string.KOD_ERR_1001);
		errorMap.put(KOD_ERR_1002, R.string.KOD_ERR_1002);

		errorMap.put(MAG_ERR_1001, R.string.MAG_ERR_1001);

	}
}
