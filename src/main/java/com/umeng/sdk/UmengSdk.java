/*
 * Forwards game analytics from JSON payloads to the Umeng game agent: sign-in and sign-off, player
 * level, level start/fail/finish, item purchases and use, and payments. Each method reads named
 * keys from its JSONObject. If a key is missing or has the wrong type, it prints the stack trace
 * and skips the agent call. Payment takes two steps: recordPayData stores the amount and count in
 * static fields, and pay later reports them, so recordPayData must run first.
 */
package com.umeng.sdk;

import com.umeng.analytics.game.UMGameAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengSdk {
	/**
	 * Set by recordPayData and read by pay. Both start at 0, so calling pay before any record
	 * reports zeros.
	 */
	static int money = 0;
	static int coin = 0;
	/**
	 * 账号登录
	 * @param j
	 */
    public static void onProfileSignIn(JSONObject j){
		try {
			UMGameAgent.onProfileSignIn("UC", j.getString("roleId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 注销账号
     */
    public static void onProfileSignOff(){
    	UMGameAgent.onProfileSignOff();
    }
    
    /**
     * 设置玩家等级
     * @param j
     */
    public static void setPlayerLevel(JSONObject j){
		try {
			UMGameAgent.setPlayerLevel(j.getInt("roleLevel"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /***
	 * 记录充值数据
	 */
	public static void recordPayData(JSONObject j){
		try {
			// If "count" is missing, money is still updated here while coin keeps its previous
			// value.
			money = j.getInt("money");
			coin = j.getInt("count");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 充值
	 */
    public static void pay() {
    	UMGameAgent.pay(money, coin, 2);
    }
    
    /**
     * 关卡数据记录
     * @param j
     */
    public static void level(JSONObject j){
		try {
			int subType = j.getInt("subType");
			// subType 0 starts, 1 fails and 2 finishes the level named by levelId; any other value
			// does nothing.
			switch(subType){
			case 0:
				UMGameAgent.startLevel(j.getString("levelId"));
				break;
			case 1:
				UMGameAgent.failLevel(j.getString("levelId"));
				break;
			case 2:
				UMGameAgent.finishLevel(j.getString("levelId"));
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * buy
     * @param j
     */
    public static void buy(JSONObject j){
    	try {
			String item = j.getString("item");
			int amount = j.getInt("count");
			int price = j.getInt("price");
			UMGameAgent.buy(item, amount, price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * use
     * @param j
     */
    public static void use(JSONObject j){
    	try {
			String item = j.getString("item");
			int amount = j.getInt("count");
			int price = j.getInt("price");
			UMGameAgent.use(item, amount, price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
