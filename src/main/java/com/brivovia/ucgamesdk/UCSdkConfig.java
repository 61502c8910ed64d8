/*
 * Holds mutable static settings for the UC game SDK: a debug flag, the game and CP identifiers,
 * and a server ID.
 */
package com.brivovia.ucgamesdk;

public class UCSdkConfig {
	/**
	 * 是否打开调试模式。
	 */
	public static boolean debugMode   = false;
	/**
	 * 游戏ID,CP在UC游戏开放平台的AppID.
	 */
	public static int gameId = 554107;
	/**
	 * 游戏CPID，UC游戏平台提供给CP的ID。
	 */
	public static int cpId  = 39995;
	/**
	 * 服务器ID，缺省值为0。
	 */
	public static int  serverId  = 0;

}
