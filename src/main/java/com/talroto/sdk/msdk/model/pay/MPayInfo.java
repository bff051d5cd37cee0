/*
 * Carries one payment order's data between the game and the SDK as plain getters and setters, and
 * toString formats it for logging. Several accessor names differ from their fields: the product
 * name is stored in dpt, the product count in product_amount, and the party accessors read and
 * write the sociaty fields. Fields without an initializer start as null or 0, and toString prints
 * the strings among them as "null".
 */
package com.talroto.sdk.msdk.model.pay;

import com.talroto.sdk.msdk.utils.LogUtil;

public class MPayInfo {
	private String doid;
	private String dpt;
	private String dsid;
	private String dsname;
	/**
	 * dext, the deprecated fields and the token start as an empty string, so toString prints them
	 * as empty text rather than as null.
	 */
	private String dext = "";
	private String drid;
	private String drname;
	private int drlevel;
	/**
	 * The amount is a float, so decimal prices such as 0.1 are held only approximately.
	 */
	private float dmoney;
	private String moid;
	private String ext;
	private String product_id;
	private int product_amount;
	private String product_desc;


	/**拓展参数**/
	@Deprecated
	private String role_type = "";
	/**
	 * The deprecated role and party fields still have working accessors and are still printed by
	 * toString.
	 */
	@Deprecated
	private String role_gender = "";
	@Deprecated
	private String sociaty_id = "";
	@Deprecated
	private String sociaty_name = "";
	@Deprecated
	private String sociaty_rank = "";
	/**
	 * The token is the only field that toString masks in its log output.
	 */
	private String access_token = "";

	private String notifyUrl;


	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getDoid() {
		return doid;
	}

	public void setDoid(String doid) {
		this.doid = doid;
	}

	public String getProductName() {
		return dpt;
	}

	public void setProductName(String productName) {
		this.dpt = productName;
	}

	public String getDsid() {
		return dsid;
	}

	public void setDsid(String dsid) {
		this.dsid = dsid;
	}

	public String getDsname() {
		return dsname;
	}

	public void setDsname(String dsname) {
		this.dsname = dsname;
	}

	public String getDext() {
		return dext;
	}

	public void setDext(String dext) {
		this.dext = dext;
	}

	public String getDrid() {
		return drid;
	}

	public void setDrid(String drid) {
		this.drid = drid;
	}

	public String getDrname() {
		return drname;
	}

	public void setDrname(String drname) {
		this.drname = drname;
	}

	public int getDrlevel() {
		return drlevel;
	}

	public void setDrlevel(int drlevel) {
		this.drlevel = drlevel;
	}

	public float getDmoney() {
		return dmoney;
	}

	public void setDmoney(float dmoney) {
		this.dmoney = dmoney;
	}

	public String getMoid() {
		return moid;
	}

	public void setMoid(String moid) {
		this.moid = moid;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getProductId() {
		return product_id;
	}

	public void setProductId(String productId) {
		this.product_id = productId;
	}

	public int getProductNum() {
		return product_amount;
	}

	public void setProductNum(int productNum) {
		this.product_amount = productNum;
	}

	public String getProductDesc() {
		return product_desc;
	}

	public void setProductDesc(String productDesc) {
		this.product_desc = productDesc;
	}

	@Deprecated
	public String getRoleType() {
		return role_type;
	}

	@Deprecated
	public void setRoleType(String roleType) {
		this.role_type = roleType;
	}

	@Deprecated
	public String getRoleGender() {
		return role_gender;
	}

	@Deprecated
	public void setRoleGender(String roleGender) {
		this.role_gender = roleGender;
	}

	@Deprecated
	public String getPartyId() {
		return sociaty_id;
	}

	@Deprecated
	public void setPartyId(String partyId) {
		this.sociaty_id = partyId;
	}

	@Deprecated
	public String getPartyName() {
		return sociaty_name;
	}

	@Deprecated
	public void setPartyName(String partyName) {
		this.sociaty_name = partyName;
	}

	@Deprecated
	public String getPartyRank() {
		return sociaty_rank;
	}

	@Deprecated
	public void setPartyRank(String partyRank) {
		this.sociaty_rank = partyRank;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	@Override
	public String toString() {
		// Builds one line per field in declaration order, except that moid and ext are left out.
		// Only doid and notifyUrl lack the two-space indent.
		String s = "\ndoid=" + doid
				+ "\n  productname=" + dpt
				+ "\n  dsid=" + dsid
				+ "\n  dsname=" + dsname
				+ "\n  dext=" + dext
				+ "\n  drid=" + drid
				+ "\n  drname=" + drname
				+ "\n  drlevel=" + drlevel
				+ "\n  dmoney=" + dmoney
				+ "\n  product_id=" + product_id
				+ "\n  product_amount=" + product_amount
				+ "\n  product_desc=" + product_desc
				+ "\n  role_type=" + role_type
				+ "\n  role_gender=" + role_gender
				+ "\n  sociaty_id=" + sociaty_id
				+ "\n  sociaty_name=" + sociaty_name
				+ "\n  sociaty_rank=" + sociaty_rank
				+ "\n  access_token=" + access_token
				+ "\nnotifyUrl=" + notifyUrl;
		// keep the token out of the log
		LogUtil.w(s.replace("\n  access_token=" + access_token, "\n  access_token=***"));
		// Every call logs a warning in which the exact text "\n  access_token=" plus the token is
		// replaced by "***". The returned string still holds the real token.
		return s;
	}
}
