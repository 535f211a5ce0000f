/*
 * Holds one member's profile and request data as a plain bean: every field is text except the
 * member's image, which is kept as a decoded Bitmap. Each setter only stores its argument and each
 * getter only returns the field, with no checks or conversion. Counts such as units, rank, rating
 * and totals therefore stay strings, and any parsing falls to the caller. Every field stays null
 * until it is set.
 */
package net.miterix.bloodline.modal;

import android.graphics.Bitmap;

public class MemberInfo {
	/**
	 * The ids below are strings passed through unchanged; nothing here checks that they are
	 * numeric, non-empty or unique.
	 */
	private String acceptId;
	private String alertId;
	private String broadcastId;
	private String memberId;
	private String memberName;
	private String requestName;
	private String passWord;
	private String macId;
	private String gender;
	private String bloodgroup;
	/**
	 * Kept as text, so a caller that compares or adds units must parse it first; an unset value is
	 * null, not "0".
	 */
	private String noOfUnit;
	private String dob;
	private String area;
	private String city;
	private String pincode;
	private String mobileNo;
	private String emailID;
	private String blood_rank;
	private String rating;
	private String totalDonetion;
	private String total_receipt;
	private String donnerInYourLocation;
	private String isNotify;
	/**
	 * Stores the image already decoded. Utility.StringToBitMap turns Base64 text into such a
	 * Bitmap and gives null on bad input, so a value coming that way may be null.
	 */
	private Bitmap encodeimage;

	public String getAcceptId() {
		return acceptId;
	}

	public void setAcceptId(String acceptId) {
		this.acceptId = acceptId;
	}

	public String getAlertId() {
		return alertId;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getMacId() {
		return macId;
	}

	public void setMacId(String macId) {
		this.macId = macId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBloodgroup() {
		return bloodgroup;
	}

	public void setBloodgroup(String bloodgroup) {
		this.bloodgroup = bloodgroup;
	}

	public String getNoOfUnit() {
		return noOfUnit;
	}

	public void setNoOfUnit(String noOfUnit) {
		this.noOfUnit = noOfUnit;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPincode(String pincode) {
		this.pincode = pincode;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public void setBlood_rank(String blood_rank) {
		this.blood_rank = blood_rank;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setTotalDonetion(String totalDonetion) {
		this.totalDonetion = totalDonetion;
	}

	public void setTotal_receipt(String total_receipt) {
		this.total_receipt = total_receipt;
	}

	public void setDonnerInYourLocation(String donnerInYourLocation) {
		this.donnerInYourLocation = donnerInYourLocation;
	}

	public void setIsNotify(String isNotify) {
		this.isNotify = isNotify;
	}

	public Bitmap getEncodeimage() {
		return encodeimage;
	}

	public void setEncodeimage(Bitmap encodeimage) {
		this.encodeimage = encodeimage;
	}
}
