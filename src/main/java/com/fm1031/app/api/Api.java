/*
 * Collects the addresses the app talks to as public static final String constants, read directly
 * as Api.NAME with no instance or setup. Most are formed by appending a path to V32_HOST, which is
 * NEW_SRC_HOST plus "/v32", so changing NEW_SRC_HOST moves all of those together. The full
 * literals on other hosts stay as written. Every initializer is a constant expression, so the
 * compiler copies each value into the classes that read it, and those classes must be recompiled
 * after an edit.
 */
package com.fm1031.app.api;

/**
 * No constructor is declared, so Java supplies a public no-argument one; an instance would hold
 * nothing, since every member is static.
 */
public class Api {

	/**
	 * HOST and SRC_HOST hold the same text and end in a slash, so a path added to either must not
	 * begin with one; no constant in this class is built from them.
	 */
	public final static String HOST = "http://www.app-host.example:81/";
	public final static String SRC_HOST = "http://www.app-host.example:81/";
	public final static String NEW_SRC_HOST = "http://api.app-host.example:81";
	/**
	 * V32_HOST has to stay below NEW_SRC_HOST and above every constant that uses it, because Java
	 * rejects an initializer that reads a static field by simple name before that field's
	 * declaration.
	 */
	public final static String V32_HOST = NEW_SRC_HOST + "/v32";
	/**
	 * BASE_IMG_URL and PIC_URL share one value ending in a slash, so a file name appended to
	 * either lands directly under the upload directory.
	 */
	public final static String BASE_IMG_URL = "http://www.app-host.example:81/public/upload/";
	public final static String PIC_URL = "http://www.app-host.example:81/public/upload/";
	/**
	 * The two used-car picture roots differ only in their last directory, original versus c, and
	 * both end in a slash so an appended file name becomes the final segment.
	 */
	public final static String USEDCAR_PIC_HOST = "http://www.app-host.example:81/public/upload//second_hand_car/original/";
	public final static String USEDCAR_PIC_SHARE = "http://www.app-host.example:81/public/upload//second_hand_car/c/";// 分享
	/**
	 * Constants ending in "/" let a caller append an identifier as one more path segment; string
	 * concatenation adds no separator or encoding of its own.
	 */
	public final static String CIRCLE_POST = V32_HOST + "/Circle/Post/";
	public final static String CIRCLE_POSTLISTS = V32_HOST
			+ "/Circle/PostLists/";
	public final static String CIRCLE_JOIN = V32_HOST + "/Circle/Join/";
	/**
	 * CIRCLE_JOIN_NEW matches CIRCLE_JOIN except for the trailing slash: appending "5" gives
	 * ".../Circle/Join/5" with the first but ".../Circle/Join5" with the second, so the two are
	 * not interchangeable when text is added.
	 */
	public final static String CIRCLE_JOIN_NEW = V32_HOST + "/Circle/Join";
	public final static String CIRCLE_MY = V32_HOST + "/Circle/CircleLists/";
	public final static String CIRCLE_HOTCIRCLE = V32_HOST + "/Circle/HotCircle/";
	public final static String CIRCLE_INFO = V32_HOST + "/Circle/CircleInfo"; // 圈子信息
	public final static String CIRCLE_ADD = V32_HOST + "/Circle/Add/"; // 圈子add
	public final static String CIRCLE_SEARCH = V32_HOST + "/Circle/Search/"; // 搜索圈子和圈子成员
	public final static String CIRCLE_USER = V32_HOST + "/Circle/User/"; // 圈子成员
	/**
	 * CIRCLE_USER_NEW has exactly the same text as CIRCLE_USER; as both are compile-time constants
	 * they are also the same interned String object, so both equals and == hold between them.
	 */
	public final static String CIRCLE_USER_NEW = V32_HOST + "/Circle/User/";

	public final static String CIRCLE_CANCEL = V32_HOST + "/Circle/Cancel/"; // 退出圈子
	/**
	 * Unlike its neighbours, CIRCLE_DELETE_USER ends without a slash, so anything appended
	 * directly extends the last segment instead of starting a new one.
	 */
	public final static String CIRCLE_DELETE_USER = V32_HOST + "/Circle/DeleteUser"; // 踢出群成员
	public final static String CIRCLE_DELETEPOST = V32_HOST + "/Circle/DeletePost/";
	
	/**
	 * The three DISCLOSE constants share the "/TipOff/" prefix and differ only in the final action
	 * name, none with a trailing slash.
	 */
	public final static String DISCLOSE_LIST = V32_HOST + "/TipOff/Lists";  //举报授权列表
	public final static String DISCLOSE_ADD = V32_HOST + "/TipOff/Add";     //举报授权添加
	public final static String DISCLOSE_DELETE= V32_HOST + "/TipOff/Delete";//举报授权Delete

	public final static String SHAKE_PRIZES = V32_HOST + "/ShakeOff/Lists";
	public final static String ACTIVITY_LIST = V32_HOST + "/Activity/ListsWithUnit";
	/**
	 * ACTIVITY_DETAIL ends in a slash, while shakeActPath further down points at the same
	 * "/Activity/Detail" path without one.
	 */
	public final static String ACTIVITY_DETAIL = V32_HOST + "/Activity/Detail/";
	/**
	 * Several endpoints come as a page path plus a variant carrying "Share" in its last segment,
	 * such as Album and AlbumShare here, DetailNew and DetailShare below, and the prize list pair
	 * that follows.
	 */
	public final static String ACTIVITY_OVER_DETALS = V32_HOST + "/Activity/Album/"; //活动已结束精彩活动回顾
	public final static String ACTIVITY_OVER_SHARE = V32_HOST + "/Activity/AlbumShare/"; 
	public final static String ACTIVITY_DETALS = V32_HOST + "/Activity/DetailNew/";     //户外活动进行中新的地址
	public final static String ACTIVITY_DETALS_SHARE = V32_HOST + "/Activity/DetailShare/";
	public final static String ACTIVITY_ENSURE = V32_HOST + "/Activity/Ensure";
	public final static String ACTIVITY_CANCEL = V32_HOST + "/Activity/Cancel";
	public final static String ACTIVITY_APPLY = V32_HOST + "/Activity/Enroll";
	public final static String ACTIVITY_PRIZES = V32_HOST + "/Activity/Select";
	public final static String SHAREK_GOOD_DETAIL = V32_HOST
			+ "/ShakePrize/GetPrizeList";
	public final static String SHAREK_GOOD_DETAIL_SHARE = V32_HOST
			+ "/ShakePrize/GetPrizeListShare";
	/**
	 * The Generalize, Party and Friends constants all end in a slash, so any appended text forms
	 * its own path segment.
	 */
	public final static String GENERALIZE_LISTS = V32_HOST + "/Generalize/Lists/";
	public final static String PARTY_ADD = V32_HOST + "/Party/Add/";
	public final static String PARTY_DELETE = V32_HOST + "/Party/Delete/";
	public final static String PARTY_LIST = V32_HOST + "/Party/Lists/";
	public final static String PARTY_SIGN = V32_HOST + "/Party/Sign/";
	public final static String FRIENDS_ADD = V32_HOST + "/Friends/Add/";
	public final static String FRIENDS_DELETE = V32_HOST + "/Friends/Delete/";
	public final static String FRIENDS_LISTS = V32_HOST + "/Friends/Lists/";
	
	public  final  static String FRIENDS_CIRCLE_LISTS = V32_HOST + "/FriendsCircle/Lists";
	/**
	 * getFriendLists and FRIENDS_CIRCLE_LISTS resolve to the identical "/FriendsCircle/Lists"
	 * address, so editing one leaves the other at the old value.
	 */
	public final static String getFriendLists = V32_HOST + "/FriendsCircle/Lists";

	/**
	 * USEDCAR_DETAILS here and getUsedCarDetailInfo further down point at different SecondHandCar
	 * paths, so the constant a caller picks decides which detail endpoint it reaches.
	 */
	public final static String USEDCAR_LIST = V32_HOST + "/SecondHandCar/Exhibition";
	public final static String USEDCAR_DETAILS = V32_HOST
			+ "/SecondHandCar/SecondCarOnSell";
	public final static String USEDCAR_SEARCH_LIST = V32_HOST
			+ "/SecondHandCar/SearchSecondCar";
	public final static String USEDCAR_SHARE = V32_HOST
			+ "/SecondHandCar/SecondCarOnSellShare";
	public final static String USEDCAR_INFO = V32_HOST
			+ "/SecondHandCar/Info";

	// 二手车查询参数列表
	public final static String USEDCAR_CARBRAND = V32_HOST
			+ "/SecondHandCar/CarBrandAndroid";
	/**
	 * USEDCAR_CARLINE and USEDCAR_CARMODEL use the CarSeries and CarType actions under
	 * SecondHandCar, apart from the series constant, which goes through the CarType controller
	 * instead.
	 */
	public final static String USEDCAR_CARLINE = V32_HOST
			+ "/SecondHandCar/CarSeries";
	public final static String USEDCAR_CARMODEL = V32_HOST
			+ "/SecondHandCar/CarType";

	/**
	 * SHAKEPRIZE_DETAIL and SHAKEOFF_PRIZE_NUM end in a slash, leaving room for a path segment
	 * after Detail and PrizeNum.
	 */
	public final static String SHAKEPRIZE_DETAIL = V32_HOST
			+ "/ShakePrize/Detail/";
	public final static String SHAKEOFF_PRIZE_NUM = V32_HOST
			+ "/ShakeOff/PrizeNum/";

	/**
	 * BUSINESSDETAIL and BUSINESSUSER_DETAIL name the same "/BusinessUser/Detail" path and differ
	 * only in the trailing slash the latter carries.
	 */
	public final static String BUSINESSDETAIL = V32_HOST + "/BusinessUser/Detail";
	// 预约
	public final static String RESERVANO = V32_HOST + "/BusinessOrder/Cancel";
	// 获取电子卡券授权
	public final static String CARWELFARE_CHECKORDER = V32_HOST
			+ "/CarWelfare/CheckOrder";
	/**
	 * CARWELFARE_BUY targets "/CarWelfare/Buy", a different path from generationOrder's
	 * "/CarWelfare/BuyNew" declared later.
	 */
	public final static String CARWELFARE_BUY = V32_HOST
			+ "/CarWelfare/Buy";
	// 产品内容（使用说明）
	public final static String PRODUCT_CONTENT = V32_HOST
			+ "/CarWelfare/Content";

	// 二手车
	public final static String USEDCAR_SELLCAR = V32_HOST
			+ "/SecondHandCar/SellCar";
	public final static String USEDCAR_BUYCAR = V32_HOST
			+ "/SecondHandCar/BuyCar";
	public final static String USEDCAR_GETEVALUATE = V32_HOST
			+ "/SecondHandCar/GetEvaluate";
	public final static String USEDCAR_ADDEVALUATE = V32_HOST
			+ "/SecondHandCar/AddEvaluate";

	public final static String USEDCAR_BUY = V32_HOST
			+ "/SecondHandCar/Buy";

	// 个人中心
	public final static String USER_AUTHUSER = V32_HOST + "/User/AuthUser";
	public final static String USER_EDITBACK = V32_HOST + "/User/EditBack/";
	public final static String USER_SHORTDEVICE = V32_HOST + "/User/ShortDevice/";

	// 我的车福利
	public final static String GETBUSINESSINFO = V32_HOST
			+ "/CarWelfare/Business";
	/**
	 * getBusinessInfo repeats the value of GETBUSINESSINFO; the names differ only in case, and
	 * Java treats them as separate fields.
	 */
	public final static String getBusinessInfo = V32_HOST + "/CarWelfare/Business";
	public final static String GET_MOBILE_CODE = V32_HOST
			+ "/CarWelfare/sendSms";
	// 业务产品列表
	public final static String GOODLIST = V32_HOST + "/Goods/Lists";
	// 业务产品详情
	public final static String GOODLISTDETAIL = V32_HOST + "/CarWelfare/Detail";
	/**
	 * PRODUCT_DETAIL and GOODLISTDETAIL both resolve to "/CarWelfare/Detail", while SHARE_PREFIX
	 * below points at the "DetailShare/" counterpart.
	 */
	public final static String PRODUCT_DETAIL = V32_HOST + "/CarWelfare/Detail";
	public final static String getOrderSuccessInfo = V32_HOST + "/CarWelfare/Finish";

	/**
	 * WEIZHANG is a complete address on a host outside the app's servers and does not follow
	 * NEW_SRC_HOST; the same holds for SJZ_WEIZHANG.
	 */
	public final static String WEIZHANG = "http://m.weizhang8.cn/";
	public final static String STATE_INSPECTION_URL = V32_HOST
			+ "/Driver/AnnualCheckDetail";
	public final static String INSPECTION_SHARE = V32_HOST
			+ "/Driver/AnnualCheckShake";
	public final static String ORDER_STATUS = V32_HOST
			+ "/BusinessOrder/OrderStatus";
	public final static String BUSINESSUSER_DETAIL = V32_HOST
			+ "/BusinessUser/Detail/";

	/**
	 * BUSINESS_URL has the same value as MERCHANT_BUSINESS_URL declared further down; both end
	 * without a slash.
	 */
	public final static String BUSINESS_URL = V32_HOST
			+ "/BusinessUser/BusinessDetail";
	public final static String BUSINESS_URL_SHARE = V32_HOST
			+ "/BusinessUser/BusinessDetailShare";

	public final static String MY_ORDER = V32_HOST + "/BusinessOrder/MyOrder";
	public final static String MY_ORDER_DETAIL = V32_HOST
			+ "/BusinessOrder/OrderDetail";
	public final static String DEL_MAINTAIN_FIX_MSG = V32_HOST
			+ "/BusinessOrder/DeleteQuestion";
	public final static String REGISTER_CODE = V32_HOST + "/User/getRegCode";
	// 保险报价
	public final static String CARINSURANCE_ESTIMATE = V32_HOST
			+ "/CarSecure/index/";
	// 车福利微信支付密匙
	public final static String WECHATKEY = V32_HOST
			+ "/CarWelfare/WechatConfig";

	// 所有的注册登录接口
	public final static String login = V32_HOST + "/User/login";
	/**
	 * The login-related names use lower camel case rather than the upper-case style above, but
	 * they are declared and inlined the same way.
	 */
	public final static String getUserLevel = V32_HOST + "/User/info"; // 获取最新用戶信息
	public final static String getPersonInfo = V32_HOST + "/User/UserInfo";
	public final static String register = V32_HOST + "/User/register";
	public final static String quickPhoneCheck = V32_HOST + "/User/SendCode"; // 一键登录
	/**
	 * getVcode and bindPhoneCheck both resolve to "/User/checkMobile", so the two names reach one
	 * address.
	 */
	public final static String getVcode = V32_HOST + "/User/checkMobile"; // 发送手机验证码
	public final static String resetUserInfo = V32_HOST + "/User/ModifyInfo"; // 修改个人信息
	public final static String getActivieFriendsInfo = V32_HOST + "/Nearby/Active"; // 获取周边活跃车友

	public final static String addCarNum = V32_HOST + "/Car/addCarNo";
	public final static String editCarNum = V32_HOST + "/Car/changeCarNo";
	public final static String setDefaultCarNum = V32_HOST + "/Car/defaultcar";
	public final static String saveCarLog = V32_HOST + "/Car/modifyLogo";
	public final static String series = V32_HOST + "/CarType/series";
	public final static String uploadCarImg = V32_HOST + "/User/UploadCarPic";
	public final static String getMyCarImg = V32_HOST + "/User/carPicLists";
	public final static String hideMyself = V32_HOST + "/User/setHide";
	public final static String hideMyCarImg = V32_HOST + "/User/setHover";
	public final static String bindPhoneCheck = V32_HOST + "/User/checkMobile";
	public final static String bindPhoneVcode = V32_HOST + "/User/bindMobile";
	public final static String saveMyDriveLicense = V32_HOST + "/Car/SendLicense"; // 保存行车证
	/**
	 * getNearAuditPlace sits under "/Weizhang/" with the peccancy constants further down, not
	 * under "/Car/".
	 */
	public final static String getNearAuditPlace = V32_HOST + "/Weizhang/kpcld";

	public final static String getCitysInfo = V32_HOST + "/User/citycode"; // 获取城市列表
	
	public final static String getNearCarFriendsInfo = V32_HOST + "/Nearby/Index"; // 获取周边车友
	public final static String getMyCarFriendsInfo = V32_HOST + "/Nearby/My"; // 获取我的车友
	public final static String getNewMessageList = V32_HOST + "/Message/Lists";
	
	public final static String shakeAdPath = V32_HOST + "/Announce/AnnounceAd";
	public final static String getPushNoticDetail = V32_HOST + "/Announce/getPicAndTitle"; 
	
	public final static String setMyLocationPublic = V32_HOST + "/User/ModifyAddress";
	/**
	 * getMapCircleUsersInfo points at "/Questions/nearby", not at the "/Nearby/" controller used
	 * by getNearCarFriendsInfo.
	 */
	public final static String getMapCircleUsersInfo = V32_HOST + "/Questions/nearby";
	public final static String setAllMsgIgnore = V32_HOST + "/Message/Ignore";
	public final static String setCurMessageRead = V32_HOST + "/Message/ReadNew";
	public final static String myCarFriendDetail = V32_HOST + "/User/UserInfoiPhone";
	public final static String imUserInfo = V32_HOST + "/User/InfoIM";

	// 约车
	public final static String applyJob946 = V32_HOST + "/Recruit/Lists";
	/**
	 * applyJob946, del946Info, searchInfo and pubInfo946 all map to "/Recruit/" actions;
	 * searchInfo carries no 946 in its name yet belongs to the same group.
	 */
	public final static String del946Info = V32_HOST + "/Recruit/Delete";
	public final static String searchInfo = V32_HOST + "/Recruit/Search";
	public final static String pubInfo946 = V32_HOST + "/Recruit/Add";
	// 免费停车
	public final static String getMapFreeUsersInfo = V32_HOST + "/AvToStop/AroundLists"; // 获取周边有合米么的车主
	public final static String cityFreeCar = V32_HOST + "/AvToStop/Add"; // 我有空余车位
	public final static String delFreeCarInfo = V32_HOST + "/AvToStop/Delete"; // 删除免费车位和找位置信息
	public final static String freeCarSearch = V32_HOST + "/AvToStop/Search"; // 查看最佳位置
	public final static String cityFreeCarOwner = V32_HOST + "/AvToStop/Lists"; // 车主列表
	// 违章
	public final static String oftenIllegalList = V32_HOST + "/Weizhang/peccancyLists"; // 我常去的路段列表
	/**
	 * addOftenIllegal and delOftenIllegal use different nouns in their paths,
	 * addPeccancyAddressPic and deletePeccancyAddress, so they do not mirror each other by name
	 * alone.
	 */
	public final static String addOftenIllegal = V32_HOST + "/Weizhang/addPeccancyAddressPic"; // 我常去路段添加
	public final static String delOftenIllegal = V32_HOST + "/Weizhang/deletePeccancyAddress"; // 我常去路段 删除
	public final static String getIllegalInfo = V32_HOST + "/Weizhang/AndroidLists"; // 违章快訊
	// 丟失
	public final static String pubLostInfo = V32_HOST + "/LostProperty/Add"; // 丟失和找到发布
	public final static String listLostInfo = V32_HOST + "/LostProperty/Lists"; // 丟失和找到列表
	public final static String delLostInfo = V32_HOST + "/LostProperty/Delete"; // 删除丢失

	// 道路
	public final static String getRoadsInfo = V32_HOST + "/RoadCondition/lists"; // 所有道路
	public final static String addRoad = V32_HOST + "/RoadCondition/add"; // 添加道路
	/**
	 * CLEAR_UNREAD_MSG is declared among the road constants but targets "/Chat/Read".
	 */
	public final static String CLEAR_UNREAD_MSG = V32_HOST + "/Chat/Read";

	// 其他
	public final static String xwgBaseUrl = "http://203.0.113.10:7011/Accident.ashx?Pn=Accident";
	/**
	 * xwgAuditResults holds the same text as xwgBaseUrl. These xwg addresses use a fixed IP and
	 * port 7011 instead of NEW_SRC_HOST and already carry a query string, so further parameters
	 * must be joined with "&", not "?".
	 */
	public final static String xwgAuditResults = "http://203.0.113.10:7011/Accident.ashx?Pn=Accident";
	/**
	 * xwgUploadImg differs from the other two only in the Pn value.
	 */
	public final static String xwgUploadImg = "http://203.0.113.10:7011/Accident.ashx?Pn=AccidentImage";
	public final static String trafficPolice = V32_HOST + "/TrafficPolice/AddMessage";
	public final static String getCompereListInfo = V32_HOST + "/Emcee/android_lists";
	public final static String myRrize = V32_HOST + "/ShakeOff/My";
	/**
	 * getNewApk, MARKED_MY_PRIZE and getReadHintInfo at the end all share the "/RedHint/" prefix.
	 */
	public final static String getNewApk = V32_HOST + "/RedHint/Download";
	public final static String getCoinPath = V32_HOST + "/ShakePrize/EarnCoins";
	public final static String barCodeResult = V32_HOST + "/ShakePrize/ActivityConfirm";
	public final static String MARKED_MY_PRIZE = V32_HOST + "/RedHint/DelPrizeHint";
	public final static String audioRoadList = V32_HOST + "/RoadCondition/listsAudio";
	/**
	 * shakeApi, shakePrizePath and shakePrizeSharePath are separate "/ShakeOff/" actions, the last
	 * being the Share variant of Prize.
	 */
	public final static String shakeApi = V32_HOST + "/ShakeOff/GetPrize";
	public final static String shakePrizePath = V32_HOST + "/ShakeOff/Prize";
	public final static String shakePrizeSharePath = V32_HOST + "/ShakeOff/PrizeShare";
	public final static String shakeActPath = V32_HOST + "/Activity/Detail";
	public final static String luckyLamp = V32_HOST + "/FlashHeadlight/index";
	
	/**
	 * driveRule and driveRuleSJZ are full addresses of static HTML pages, not V32_HOST paths, so
	 * they keep the www host on port 81 when NEW_SRC_HOST changes.
	 */
	public final static String driveRule = "http://www.app-host.example:81//t/down/daijia/djsj.html";
	public final static String driveRuleSJZ = "http://www.app-host.example:81//t/down/daijia/jmb.html";
	
	/**
	 * userLevelRules and xwgKPGuideUrl sit in the same static page directory and differ only in
	 * file name.
	 */
	public final static String userLevelRules = "http://www.app-host.example:81/t/down/fm103/jfxz.html"; // 身份等级规则
	public final static String xwgKPGuideUrl = "http://www.app-host.example:81/t/down/fm103/kczn.html";
	
	public static final String GETCHATCOUNT = V32_HOST + "/Chat/Number";
	
	public static final String INDEX_RECOMMEND = V32_HOST + "/Index/Recommend";
	
	/**
	 * DISCORVER and DISCORVER_RECORD keep their spelling as written and address the Config and
	 * Record actions of "/Discovery/".
	 */
	public static final String DISCORVER = V32_HOST + "/Discovery/Config";

	public static final String SJZ_WEIZHANG = "http://m.hbgajg.com/";
	
	public static final String DISCORVER_RECORD = V32_HOST + "/Discovery/Record";
	
	/**
	 * CAR_WELFARE_CARDS ends with a slash, unlike PRODUCT_REFUND on the next line.
	 */
	public static final String CAR_WELFARE_CARDS = V32_HOST + "/CarWelfare/cardLists/";
	public static final String PRODUCT_REFUND = V32_HOST + "/CarWelfare/DrawBack";
	/**
	 * The four appraisal constants share "/BusinessOrder/" with MY_ORDER and ORDER_PAY, reaching
	 * one controller through different actions.
	 */
	public final static String APPRAISAL = V32_HOST + "/BusinessOrder/Comment";//评价
	public final static String APPRAISALREPAIR = V32_HOST + "/BusinessOrder/CommentPage";//修改评价页面显示
	public final static String APPRAISALREPAIRSUBMIT = V32_HOST + "/BusinessOrder/AlterComment";//修改评价提交
	public final static String APPRAISALSERVICELIST = V32_HOST + "/BusinessOrder/OrderLists";//已经点击确认完成的订单列表
	
	
	//预约top 保养搜索URL
	public final static String MERCHANT_BUSINESS_URL = V32_HOST + "/BusinessUser/BusinessDetail";//保养本地及品牌
	public final static String MERCHANT_ORDER_DETAIL_URL= V32_HOST + "/BusinessOrder/ConsumeDetail"; //预约订单详情
	public final static String MERCHANT_ADS = V32_HOST + "/Service/LongPic"; //广告栏长图
	public final static String BUSINESSSERVICELIST = V32_HOST + "/Service/Business"; //服务项目列表


	/**
	 * ORDER_PAY and MONEY_PAY are separate BusinessOrder actions, OutTrade and HavePayed.
	 */
	public final static String ORDER_PAY = V32_HOST + "/BusinessOrder/OutTrade"; //订单支付
	
	public final static String REPORT_PREFIX = "http://audio.app-host.example/get.php?id=";
	
	/**
	 * REPORT_UPLOAD is on the same audio host as REPORT_PREFIX, so both must change together if
	 * that host moves.
	 */
	public final static String REPORT_UPLOAD = "http://audio.app-host.example/upload.php";
	
	/**
	 * IMG_PREFIX and IMG_UPLOAD mirror the audio pair on the media host, with the same "?id=" rule
	 * for appended values.
	 */
	public final static String IMG_PREFIX = "http://media.app-host.example/get.php?id=";
	
	public final static String IMG_UPLOAD = "http://media.app-host.example/upload.php";
	
	public final static String SHAREK_SPON_DETAIL = V32_HOST + "/ShakePrize/SponsorDetail";

	public final static String generationOrder = V32_HOST + "/CarWelfare/BuyNew"; //生成订单
	public final static String USER_ACTIVITY_ADD = V32_HOST+"/UserActivity/Add"; //用户活动上传
	public final static String USER_ACTIVITY_LIST =V32_HOST+"/UserActivity/Lists"; //用户活动列表
	public final static String MONEY_PAY = V32_HOST+"/BusinessOrder/HavePayed"; //money支付
	public final static String GET_CHAT_SERVER = V32_HOST+"/Chat/Host";
	
	
	/**
	 * The VIP constants span two controllers: VipCard for add, edit and check, and BusinessUser
	 * for the two shop lists.
	 */
	public final static String applyVipCard = V32_HOST + "/VipCard/Add";//申请VIP卡
	public final static String editVipInfo = V32_HOST + "/VipCard/Edit";//提交VIP卡
	public final static String nearVipShops = V32_HOST + "/BusinessUser/VipLists";//VIP商家列表
	public final static String nearShops = V32_HOST + "/BusinessUser/lists";//商家列表
	public final static String checkVipCard = V32_HOST + "/VipCard/Check";//检测VIP卡信息
	
	/**
	 * SHARE_PREFIX ends in a slash, so appending an identifier yields
	 * ".../CarWelfare/DetailShare/" followed by that identifier as the last segment.
	 */
	public final static String SHARE_PREFIX = V32_HOST+"/CarWelfare/DetailShare/";

	/**
	 * CHAT_DELETE and CHAT_DELETEALL join the other "/Chat/" constants spread through the class,
	 * such as GETCHATCOUNT, GET_CHAT_SERVER and getRecChat.
	 */
	public final static String CHAT_DELETE = V32_HOST+"/Chat/Delete"; 
	public final static String CHAT_DELETEALL = V32_HOST+"/Chat/DeleteAll"; 
	
	public final static String MY_FIX = V32_HOST + "/BusinessOrder/AddRepair";
	public final static String MY_MAINTENANCE = V32_HOST +"/BusinessOrder/AddMaintenance";
	public final static String MY_RESERVA = V32_HOST +"/BusinessOrder/Appointment";
	
	/**
	 * POST_QUESTION and QUES_INTERLOCUTION_LIST use "/Questions/", as do getQuestions and
	 * reportQuestion near the end.
	 */
	public final static String POST_QUESTION = V32_HOST +"/Questions/iPhoneAsk";
	public final static String QUES_INTERLOCUTION_LIST = V32_HOST +"/Questions/interlocution";// 面对面交流列表获取
	// 答案采纳
	public final static String ANSWER_ACCEPT = V32_HOST + "/Answer/Accept";
	public static final String BREAK_RULES = V32_HOST + "/RoadCondition/Url"; //返回外链地址URL

	// 公告
	public static final String getSystemNoticsInfo = V32_HOST+"/SystemNotice/Lists";
	/**
	 * The announcement constants form a list, a detail and a Share detail, with getPushNoticDetail
	 * and shakeAdPath also under "/Announce/"; getSystemNoticsInfo uses the separate SystemNotice
	 * controller.
	 */
	public static final String getNoticsInfo = V32_HOST+"/Announce/lists";
	public static final String getNoticDetail = V32_HOST+"/Announce/detail";
	public static final String getNoticDetailShare = V32_HOST+"/Announce/detailShare";
	
	// 发现
	public static final String ROUT_GET_CONFIG = V32_HOST + "/RoadCondition/BroadSettings";
	public static final String ROUT_INFO = V32_HOST + "/Index/Generalize"; //发现模块广告列表
	/**
	 * ROUT_MESSAGE uses the bare app-host.example name with no www and no port, so it is fetched
	 * on the default HTTP port 80, unlike the port 81 addresses above.
	 */
	public static final String ROUT_MESSAGE = "http://app-host.example/f/down/fm103/czmssm.html"; //发现免责声明（路况/免责声明/静态页面 免责声明）
	public static final String ROUT_DAREN = V32_HOST + "/RoadCondition/master";	//发现路况大人堂 广告
	public static final String ROUT_VOICE_CONFIG = V32_HOST + "/RoadCondition/Broad";	//发现录音评论开关
	
	/**
	 * randomPhoto and addRandomPhoto near the end form the list and add pair of "/Snapshot/".
	 */
	public static final String randomPhoto = V32_HOST+"/Snapshot/Lists";
	
	public static final String getRoadsTips = V32_HOST+"/RoadCondition/Road";
	public static final String getAreaRoadsInfo = V32_HOST+"/RoadCondition/listsSquare";
	public static final String ROUT_RANKING = V32_HOST+"/RoadCondition/Ranking";

	//二手车新接口
	public static final String getUsedCarSearchResult = V32_HOST + "/SecondHandCar/SearchSecondHandCar"; //搜索
	public static final String getUsedCarDetailInfo = V32_HOST + "/SecondHandCar/SecondHandCarDetail"; //二手车详情
	public static final String getUsedCarRankingInfo = V32_HOST + "/SecondHandCar/MaintainLists"; //品牌排行
	
	//违章处理新接口
	public static final String getNewMsgTag = V32_HOST + "/Message/MessageNum";
	/**
	 * getNewMsgDetail is a "/Push/" path even though it is grouped with the message constants.
	 */
	public static final String getNewMsgDetail = V32_HOST + "/Push/QuestionInfoList";
	
	//广告相关接口
	public static final String getSplashAdInfo = V32_HOST + "/StartAd/GetAd"; // 开屏广告
	/**
	 * splashAdDetail ends in a slash, unlike getSplashAdInfo above it.
	 */
	public static final String splashAdDetail = V32_HOST + "/StartAd/Detail/";
	public static final String getFaqUserNameTag = V32_HOST + "/Questions/GetUserName";
	/**
	 * The three ForgetPass constants cover sending a code, checking it and setting the new
	 * password, while setResetPwd changes a password through "/User/" instead.
	 */
	public static final String checkPhoneVcode = V32_HOST + "/ForgetPass/CheckCode";
	public static final String inputtelephoneNO2Vcode = V32_HOST + "/ForgetPass/SendCode";
	public static final String setResetMyPwd = V32_HOST + "/ForgetPass/ModifyPass";
	public static final String setResetPwd = V32_HOST + "/User/modifyPassword";
	/**
	 * gsRoadState and gsRoadStateShare form another page and Share pair, both under "/Freeway/".
	 */
	public static final String gsRoadState = V32_HOST + "/Freeway/condition"; //高速附近路况信息
	public static final String gsRoadStateShare = V32_HOST + "/Freeway/conditionShare"; //高速附近路况信息SHARE
	public static final String pubAnswer = V32_HOST + "/Answer/answer"; //发布答案
	public static final String delMyAnswer = V32_HOST + "/Answer/delete"; //删除答案
	/**
	 * chanMyPrivateQuestion targets "/Answer/Praise" under the answers controller, alongside the
	 * other Answer constants around it.
	 */
	public static final String chanMyPrivateQuestion = V32_HOST + "/Answer/Praise"; //赞
	public static final String getAllAnswers = V32_HOST + "/Answer/answerList"; //获取所有独立答案列表
	public static final String reportQuestion = V32_HOST + "/Questions/Accusation"; //举报
	/**
	 * delMyPrivateQuestion ("/Questions/deleteMessage") and delMyQuestion ("/Questions/delete")
	 * are different paths, so the constant a caller picks decides which delete action is
	 * requested.
	 */
	public static final String delMyPrivateQuestion = V32_HOST + "/Questions/deleteMessage"; //删除面对面交流
	public static final String getQuestions = V32_HOST + "/Questions/questionsIndex"; //面对面交流列表
	public static final String getRecChat = V32_HOST + "/Chat/ChatHistorySecure"; //聊天记录
	
	/**
	 * getSystemMsgs targets "/Chat/ChatUserList", a Chat action, not one under "/Message/".
	 */
	public static final String getSystemMsgs = V32_HOST + "/Chat/ChatUserList"; // 系统消息列表
	public static final String delMyQuestion = V32_HOST + "/Questions/delete";
	public static final String driveLog = V32_HOST + "/Driver/Add"; // 代驾记录上传
	public static final String addRandomPhoto = V32_HOST + "/Snapshot/Add"; // 随拍提交
	/**
	 * The BlackList constants give the add, list and delete actions of one controller.
	 */
	public static final String addBlackList = V32_HOST + "/BlackList/Add"; // 黑名单添加
	public static final String blackList = V32_HOST + "/BlackList/Lists"; // 黑名单列表
	public static final String delBlackList = V32_HOST + "/BlackList/Delete"; // 黑名单刪除
	public static final String getReadHintInfo = V32_HOST + "/RedHint/Index"; // 红点提示
}
