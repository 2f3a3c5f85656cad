/*
 * Builds the path of the unpacked resource folder from the data directory that GameFrame stores.
 */
package com.fenmelia.gameframe;

/**
 * 更新库解压出的资源所在的目录
 *
 */
public class PathHelper {

	/**
	 * 应用的数据目录，由 GameFrame.onCreate 设置
	 */
	static String sDataDir;

	/**
	 * @return "<dataDir>/datas/assets/"，与 Update 计算的一致
	 */
	public static String GetAssetsPath()
	{
		// If sDataDir is still null, the result is "null/datas/assets/".
		return sDataDir + "/datas/assets/";
	}
}
