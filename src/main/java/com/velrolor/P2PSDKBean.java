package com.velrolor;

/**
 * 设备（好友）信息，findFriendsList 从引擎返回的记录中逐项填入：
 * ID:别名:IP1:IP2:IP3:Status:NatType:IsPublic:OwnerID:OwnerAlias
 */
public class P2PSDKBean {
	private String identity;
	private String alias;
	private String IP1;
	private String IP2;
	private String IP3;
	/** "1" 表示在线 */
	private String status;
	private String natType;
	private String isPublic;
	private String ownerID;
	private String ownerAlias;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setIP1(String iP1) {
		IP1 = iP1;
	}

	public void setIP2(String iP2) {
		IP2 = iP2;
	}

	public void setIP3(String iP3) {
		IP3 = iP3;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setNatType(String natType) {
		this.natType = natType;
	}

	public void setIsPUblic(String isPublic) {
		this.isPublic = isPublic;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public void setOwnerAlias(String ownerAlias) {
		this.ownerAlias = ownerAlias;
	}
}
