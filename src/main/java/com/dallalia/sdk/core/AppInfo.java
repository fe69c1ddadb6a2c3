/*
 * Holds per-app identity values filled in during configuration loading, with fallbacks: gameId
 * stays 0 unless a positive id is set, groupId reverts to 6 on zero, and appId is derived from a
 * game id with a 188 prefix.
 */
package com.dallalia.sdk.core;

/**
 * the App information  
 */
public class AppInfo {
	private int gameId = 0;
	private String appId = "";
	
	private String gameActivity;
	
	private int osName = 6;
	private int systemType = 1;
	private int groupId = 6;
	
	public int getGameId() { return this.gameId; }
	
	public void setGameId(int gameId) { if (gameId > 0) { this.gameId = gameId; } }
	
	public String getAppId() { return this.appId; }


	/**
	 * Sets only appId, leaving gameId unchanged. Ids below 1000 are zero-padded after 188 to seven
	 * characters: 5 gives 1880005, 42 gives 1880042, 123 gives 1880123. Larger ids are appended
	 * directly, 4567 gives 1884567, and exactly 10000 maps to 3001.
	 */
	public void setAppGameId(int gameId) { 
		if(gameId==10000){
			setAppId("3001");
		}else if(gameId>=1000){
			setAppId("188"+gameId); 
		}else if(gameId>=100){
			setAppId("1880"+gameId);
		}else if(gameId>=10){
			setAppId("18800"+gameId);
		}else{
			setAppId("188000"+gameId);
		}
	}
	
	private void setAppId(String appId) {this.appId = appId;}
	
	/**
	 * Built from gameId, not appId; with the default 0 it gives 2880.
	 */
	public String getGameAppID() { return "288" + gameId; }
	
	public int getGroupId() { return this.groupId; }

	public void setGroupId(int groupId) { this.groupId = groupId; if (groupId == 0) { this.groupId = 6; } }

	public void setGameActivity(String ga) 
	{ 
		this.gameActivity = ga; 
	}
	
	public String getGameActivity() 
	{ 
		return this.gameActivity; 
	}
	
	public void setOsName(int osName) 
	{ 
		this.osName = osName; 
	}
	
	public int getOsName() 
	{ 
		return this.osName; 
	}
	
	public int getSystemType() { return this.systemType; }
}
