package com.fm1031.app.model;

/**
 * The signed-in user of this device: one shared instance, filled from the login reply or from
 * the JSON cached in KV "user", and emptied (id 0) on logout.
 */
public class MobileUser extends User {

	private static MobileUser instance;

	private MobileUser() {
	}

	/**
	 * Synchronized so two threads never create two instances.
	 */
	public static synchronized MobileUser getInstance() {
		if (instance == null) {
			instance = new MobileUser();
		}
		return instance;
	}

	/** Copies every field of the given user into this one. */
	public void convertToThis(User user) {
		// null keeps the current values.
		if (user == null) {
			return;
		}
		// Every field is copied, nulls included, so a partial User blanks what it lacks; a field
		// added to User must be copied here or it survives logout.
		userName = user.userName;
		sex = user.sex;
		vipState = user.vipState;
		cityCode = user.cityCode;
		cityname = user.cityname;
		gid = user.gid;
		mobile = user.mobile;
		id = user.id;
		userPic = user.userPic;
		Manufacturer_logo_name = user.Manufacturer_logo_name;
		Brand_Series_type = user.Brand_Series_type;
		Brand_Series = user.Brand_Series;
		Brand_logo_name = user.Brand_logo_name;
		signature = user.signature;
		level = user.level;
		carNo = user.carNo;
		carColor = user.carColor;
		carEengine = user.carEengine;
		carNo1 = user.carNo1;
		carColor1 = user.carColor1;
		carEengine1 = user.carEengine1;
		carNo2 = user.carNo2;
		carColor2 = user.carColor2;
		carEengine2 = user.carEengine2;
		default1 = user.default1;
		avatar = user.avatar;
		background = user.background;
		Brand_Series_code = user.Brand_Series_code;
		audio = user.audio;
		is_public = user.is_public;
		hover_type = user.hover_type;
		error = user.error;
		token = user.token;
		shortDevNum = user.shortDevNum;
	}

	/** Forgets the user (logout): every field back to empty, id 0. */
	public void clean() {
		// A fresh User holds defaults only, so every field is blanked and id becomes 0, which
		// MyCarFriend.updateUser treats as no user.
		convertToThis(new User());
	}

	/**
	 * Stores an added or edited plate in slot index ("2" = second car, else first). The first
	 * plate bound becomes the default car; when the slot is the default car its plate is also the
	 * current one (carNo/carEengine/carColor).
	 */
	public void updateEditCar(MyCarInfo info) {
		if (info == null) {
			return;
		}
		// Any index but "2", null included, goes to the first car.
		String index = "2".equals(info.index) ? "2" : "1";
		if ("2".equals(index)) {
			carNo2 = info.carNo;
			carEengine2 = info.carEengine;
			carColor2 = info.carColor;
		} else {
			carNo1 = info.carNo;
			carEengine1 = info.carEengine;
			carColor1 = info.carColor;
		}
		// With no default yet, this slot becomes it: a first plate bound in slot 2 makes default1
		// "2".
		if (default1 == null || default1.length() == 0) {
			default1 = index;
		}
		// Only the default slot changes the current plate.
		if (index.equals(default1)) {
			carNo = info.carNo;
			carEengine = info.carEengine;
			carColor = info.carColor;
		}
	}

	/** Takes the two cars and the chosen default from a switch reply; the default is current. */
	public void updateCarNum(SwitchCarInfo info) {
		if (info == null) {
			return;
		}
		default1 = info.default1;
		carNo1 = info.carNo1;
		carColor1 = info.carColor1;
		carEengine1 = info.carEengine1;
		carNo2 = info.carNo2;
		carColor2 = info.carColor2;
		carEengine2 = info.carEengine2;
		// Any default but "2", null included, makes the first car current.
		if ("2".equals(default1)) {
			carNo = carNo2;
			carColor = carColor2;
			carEengine = carEengine2;
		} else {
			carNo = carNo1;
			carColor = carColor1;
			carEengine = carEengine1;
		}
	}

	@Override
	public String toString() {
		return "MobileUser " + super.toString();
	}
}
