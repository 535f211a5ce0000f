/*
 * Endpoint strings that implementing classes read as inherited constants. Most are PATH plus an
 * API method name, and often a parameter name ending in a slash, so a caller appends only the
 * value. For example, the polling service appends the macid to FOR_GOT_ALERT_NOTIFICATION.
 */
package net.miterix.bloodline.utils;

public interface IServicePath {

	/**
	 * Base for the API endpoints. Changing it moves every constant built from PATH.
	 */
	public static final String PATH = "http://bloodzone-api.example/BZ/index.php/api/";
	public static final String FOR_VERYFIE_USER = PATH + "checkUser/";
	public static final String FOR_LOG_IN_NEW_USER = PATH + "Verify/mobileno/";
	public static final String FOR_NEW_REGISTER = PATH + "register/";
	public static final String FOR_GOT_DISTRICT = PATH + "getDistrict";
	public static final String FOR_GOT_CITY = PATH + "getCity/districtid/";
	public static final String FOR_GOT_AREA = PATH + "getArea/cityid/";
	/**
	 * The upload and image constants are not built from PATH, so they must be changed separately.
	 */
	public static final String FOR_SEND_IMAGE_PATH = "http://bloodzone-api.example/upload/";
	public static final String UPLOAD_IMAGE = "http://bloodzone-api.example/upload/uploadPhoto.php";
	public static final String FOR_GOT_CURRENT_PROFILER_WITH_USERTYPE = PATH + "getUserType/macid/";
    public static final String FOR_GOT_CURRENT_PROFILER = PATH + "profile/macid/";
	public static final String FOR_BROADCAST = PATH + "broadcast/macid/";
	public static final String FOR_GET_FEEDBACK = PATH + "sendfeedback/macid/";
	public static final String FOR_GOT_REQUEST_NOTIFICATION = PATH + "getRequestNotification/macid/";
	public static final String FOR_UPDATE_LOCATION = PATH + "update_user/macid/";
	/**
	 * Same string as FOR_UPDATE_LOCATION, so any difference between the two lies only in what
	 * callers append.
	 */
	public static final String FOR_UPDATE_MOBILE = PATH + "update_user/macid/";
	public static final String FOR_REQUEST_ACCEPTED = PATH + "request_accepted/userid/";
	public static final String FOR_GOT_REQUEST_HISTORY = PATH + "broadcast_hisory/macid/";
	public static final String FOR_GOT_DONATION_HISTORY = PATH + "donation_hisory/macid/";
	public static final String FOR_GOT_ALERT = PATH + "getAlert/macid/";
	public static final String FOR_GOT_ALERT_NOTIFICATION = PATH + "getAlertNotification/macid/";
	public static final String FOR_MEMBER_LOOKUP = PATH + "getMemberLookUpUsers/bloodgroup/";
	public static final String DELETE_ALERT = PATH + "deleteAlert/";
	public static final String FOR_GET_TOTAL_COUNT = PATH	+ "getTotalUser";
	/**
	 * RequestAccepted appends "macid/" and the id itself, because this constant ends before any
	 * parameter name.
	 */
	public static final String GOT_ALL_ACCEPTED_REQUEST = PATH + "acceptRequestData/";
	/**
	 * The user_type value 2 is fixed inside the constant itself.
	 */
	public static final String LIST_ALL_AUTHORISED_USER = PATH + "getAuthorisedUsers/user_type/2/";
	/**
	 * The polling services append an accept id here, or an alert id to the next constant, to mark
	 * an item as notified.
	 */
	public static final String UPDATE_ISNOTIFY_REQUEST= PATH + "isNotifyRequest/acceptid/";
	public static final String UPDATE_ISNOTIFY_ALERT= PATH + "isNotifyAlert/alertid/";
	public static final String UPDATE_PROFILE = PATH + "updateUserProfile/";
	public static final String GOT_IMAGES = "http://bloodzone-api.example/upload/";
	public final static String imgPath="http://bloodzone-api.example/upload/";
	
}
