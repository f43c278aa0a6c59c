/*
 * Holds one process-wide cache of the user's login details: per-platform bind flags, display names
 * and account ids, plus a display name and a DMM games id pair. Most getters return their field,
 * but first reload it from GlobalLoginDao through getContext() while it is empty. Setters change
 * only memory, and saveDmmGamesId is the one method that also persists. clear() and refresh()
 * empty the cache so later reads go back to storage, init loads the SDK settings with their
 * fallbacks, and the BindId/BindName accessors combine a bind flag with a stored value through
 * boundValue.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.business.AdapterProvider;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.Arrays;

/**
 * 记录用户一些登录用的中间信息
 */

public class GlobalUserInformation {
	public static final String TAG = "GlobalUserInformation";

	/**
	 * Set by init, and initIfNeeded skips the settings load once it is true. Nothing resets it, so
	 * clear() does not force a reload.
	 */
	private volatile boolean initialized = false;

	/**
	 * 绑定GP/GameCenter的标志。
	 */
	private String bindGooglePlay = "";
	/**
	 * 绑定FB的标志。
	 */
	private String bindFacebook = "";
	/**
	 * 绑定TW的标志
	 */
	private String bindTwitter = "";

	/**
	 * 绑定Line的标志
	 */
	private String bindLine = "";
	/**
	 * 绑定Naver 的标志
	 */
	private String bindNaver = "";
	private String bindHuawei = "";

	/**
	 * 绑定VK 标识
	 */
	private String bindVk = "";

	private String bindPgs = "";

	/**
	 * 绑定 email 和 phone 的标志
	 */
	private String bindEmail = "";
	private String bindGameCenter = "";

	/**
	 * 第三方绑定状态
	 */
	private String bindStatus = "";
	private String gpName = "";
	private String fbName = "";
	private String twName = "";
	private String lineName = "";
	private String naverName = "";
	private String huaweiName = "";
	private String vkName = "";
	private String emailName = "";
	private String phoneName = "";

	private String gpAccount = "";
	private String fbAccount = "";
	private String twAccount = "";
	private String lineAccount = "";
	private String naverAccount = "";
	private String huaweiAccount = "";
	private String vkAccount = "";

	private String displayName;

	/**
	 * Monitor used only by getInstance while it creates the singleton.
	 */
	private static byte[] lock = new byte[0];
	//SingletonPattern
	private static volatile GlobalUserInformation instance;
	/**
	 * Double-checked locking. The unlocked null check keeps later calls lock-free, the second
	 * check inside the lock stops two threads that both saw null from building two instances, and
	 * the volatile field publishes the finished object.
	 */
	public static GlobalUserInformation getInstance(){
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new GlobalUserInformation();
				}
			}
		}
		return instance;
	}

	private GlobalUserInformation() {
	}

	/**
	 * Cached DMM games id and its signature, filled by saveDmmGamesId or lazily from
	 * GlobalLoginDao, and emptied by clear().
	 */
	private String dmmGamesId;
	private String dmmGamesIdSignature;

	/**
	 * Cached after the first getSkinVersion call, and clear() does not reset it.
	 */
	private String skinVersion;
	/**
	 * Application context, set by init or initIfNeeded when they get a non-null context, or by
	 * getContext from the current activity.
	 */
	private Context context;
	/**
	 * Resets the cached platform values, the display name and the DMM ids to "", so the next
	 * getter call reads each one from GlobalLoginDao again. bindStatus, skinVersion, context and
	 * the initialized flag are left as they are.
	 */
	public void clear(){
		bindGooglePlay = "";
		bindFacebook = "";
		bindTwitter = "";
		bindLine = "";
		bindNaver = "";
		bindHuawei = "";
		bindVk = "";
		bindEmail = "";
		bindGameCenter = "";
		bindPgs = "";

		gpName = "";
		fbName = "";
		twName = "";
		lineName = "";
		naverName = "";
		huaweiName = "";
		vkName = "";
		emailName = "";
		phoneName = "";

		gpAccount = "";
		fbAccount = "";
		twAccount = "";
		lineAccount = "";
		naverAccount = "";
		huaweiAccount = "";
		vkAccount = "";

		displayName = "";

		dmmGamesId = "";
		dmmGamesIdSignature = "";

	}

	public void setIsBindEmail(String bindEmailSwitch) {
		this.bindEmail = bindEmailSwitch;
	}

	/**
	 * A null context keeps the stored one but is still passed on to loadSettings. The returned
	 * settings are ignored here, so init's effect is whatever loadSettings fills in on the object
	 * SDKInformation returns. initialized is set only after that finishes, so an exception from it
	 * leaves the flag false.
	 */
	public void init(Context context){
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		loadSettings(context) ;
		initialized = true;

	}

	/**
	 * The stored context is replaced on every call, even after initialization, while the settings
	 * load runs only until one init has completed.
	 */
	public void initIfNeeded(Context context){
		if (context != null) {
			this.context = context.getApplicationContext();
		}

		if(initialized) return ;
		init(context);
	}
	public void setBindHuawei(String bindHuaweiSwitch) {
		this.bindHuawei = bindHuaweiSwitch;
	}

	public void setBindLine(String bindLineSwitch) {
		this.bindLine = bindLineSwitch;
	}

	public void setBindNaver(String bindNaverSwitch) {
		this.bindNaver = bindNaverSwitch;
	}

	public void setBindPgs(String bindPGS) {
		this.bindPgs = bindPGS;
	}
	/**
	 * Lazy read pattern shared by the other platform getters: while the cached field is empty the
	 * value comes from GlobalLoginDao using getContext(), and the result is kept. If storage also
	 * holds an empty value, every call asks the DAO again.
	 */
	public String getFbName(){
		if(StringUtils.isEmpty(fbName)){
			fbName = GlobalLoginDao.getInstance().getFbName(getContext());
		}
		return fbName;
	}

	public void setBindStatus(String bindStatus) {
		this.bindStatus = bindStatus;
	}

	public void setBindTwitter(String bindTwitterSwitch) {
		this.bindTwitter = bindTwitterSwitch;
	}

	public void setBindVk(String bindVK) {
		this.bindVk = bindVK;
	}

	public String getHuaweiName() {
		if(StringUtils.isEmpty(huaweiName)){
			huaweiName = GlobalLoginDao.getInstance().getHuaweiName(getContext());
		}
		return huaweiName;
	}

	public String getLineName() {
		if(StringUtils.isEmpty(lineName)){
			lineName = GlobalLoginDao.getInstance().getLineName(getContext());
		}
		return lineName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getNaverName() {
		if(StringUtils.isEmpty(naverName)){
			naverName = GlobalLoginDao.getInstance().getNaverName(getContext());
		}
		return naverName;
	}

	public void setGpName(String gpName) {
		this.gpName = gpName;
	}

	public void setHuaweiAccount(String huaweiAccount) {
		this.huaweiAccount = huaweiAccount;
	}

	public void setHuaweiName(String huaweiName) {
		this.huaweiName = huaweiName;
	}

	public String getTwName() {
		if(StringUtils.isEmpty(twName)){
			twName = GlobalLoginDao.getInstance().getTwName(getContext());
		}
		return twName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getVkName() {
		if(StringUtils.isEmpty(vkName)){
			vkName = GlobalLoginDao.getInstance().getVkName(getContext());
		}
		return vkName;
	}

	public void setNaverName(String naverName) {
		this.naverName = naverName;
	}

	public String getBindEmail() {
		if(StringUtils.isEmpty(bindEmail)){
			bindEmail = GlobalLoginDao.getInstance().getIsBindEmail(getContext());
		}
		return bindEmail;
	}

	/**
	 * Bind flags follow the same lazy pattern, and boundValue treats only "1" as bound.
	 */
	public String getBindFacebook() {
		if(StringUtils.isEmpty(bindFacebook)){
			bindFacebook = GlobalLoginDao.getInstance().getIsBindFb(getContext());
		}
		return bindFacebook;
	}

	public String getBindGooglePlay() {
		if(StringUtils.isEmpty(bindGooglePlay)){
			bindGooglePlay = GlobalLoginDao.getInstance().getIsBindGp(getContext());
		}
		return bindGooglePlay;
	}

	/**
	 * Caches both values and persists them through GlobalLoginDao in one step. It is the only
	 * method here that writes to storage.
	 */
	public void saveDmmGamesId(String dmmGamesId, String dmmGamesIdSignature) {
		this.dmmGamesId = dmmGamesId;
		this.dmmGamesIdSignature = dmmGamesIdSignature;
		GlobalLoginDao.getInstance().saveDmmGamesId(getContext(),this.dmmGamesId, this.dmmGamesIdSignature);
	}

	public String getDmmGamesId(){
		if(StringUtils.isEmpty(dmmGamesId)){
			dmmGamesId = GlobalLoginDao.getInstance().getDmmGamesId(getContext());
		}
		return dmmGamesId;
	}

	public  String getDmmGamesIdSignature(){
		if(StringUtils.isEmpty(dmmGamesIdSignature)){
			dmmGamesIdSignature = GlobalLoginDao.getInstance().getDmmGamesIdSignature(getContext());
		}
		return dmmGamesIdSignature;
	}

	public String getEmailName() {
		if(StringUtils.isEmpty(emailName)){
			emailName = GlobalLoginDao.getInstance().getEmailName(getContext());
		}
		return emailName;
	}

	public String getFbAccount() {
		if(StringUtils.isEmpty(fbAccount)){
			fbAccount = GlobalLoginDao.getInstance().getFbAccount(getContext());
		}
		return fbAccount;
	}

	public String getGpAccount() {
		if(StringUtils.isEmpty(gpAccount)){
			gpAccount = GlobalLoginDao.getInstance().getGpAccount(getContext());
		}
		return gpAccount;
	}

	public String getGpName() {
		if(StringUtils.isEmpty(gpName)){
			gpName = GlobalLoginDao.getInstance().getGpName(getContext());
		}
		return gpName;
	}

	public String getHuaweiAccount() {
		if(StringUtils.isEmpty(huaweiAccount)){
			huaweiAccount = GlobalLoginDao.getInstance().getHuaweiAccount(getContext());
		}
		return huaweiAccount;
	}

	public String getNaverAccount() {
		if(StringUtils.isEmpty(naverAccount)){
			naverAccount = GlobalLoginDao.getInstance().getNaverAccount(getContext());
		}
		return naverAccount;
	}

	public String getPhoneName() {
		if(StringUtils.isEmpty(phoneName)){
			phoneName = GlobalLoginDao.getInstance().getPhoneName(getContext());
		}
		return phoneName;
	}

	/**
	 * Not cached: it asks the brand adapter on every call.
	 */
	public String getChannelId() {
		return AdapterProvider.getBrandAdapter().getChannelId();
	}


	public String getTwAccount() {
		if(StringUtils.isEmpty(twAccount)){
			twAccount = GlobalLoginDao.getInstance().getTwAccount(getContext());
		}
		return twAccount;
	}

	public String getVkAccount() {
		if(StringUtils.isEmpty(vkAccount)){
			vkAccount = GlobalLoginDao.getInstance().getVkAccount(getContext());
		}
		return vkAccount;
	}

	public String getBindGameCenter(){
		if(StringUtils.isEmpty(bindGameCenter)){
			bindGameCenter = GlobalLoginDao.getInstance().getIsBindPhone(getContext());
		}
		return bindGameCenter;
	}

	public String getBindPgs(){
		if(StringUtils.isEmpty(bindPgs)){
			bindPgs = GlobalLoginDao.getInstance().getIsBindPgs(getContext());
		}
		return bindPgs;
	}

	public String getLineAccount() {
		if(StringUtils.isEmpty(lineAccount)){
			lineAccount = GlobalLoginDao.getInstance().getLineAccount(getContext());
		}
		return lineAccount;
	}

	/**
	 * Kept across clear(), and only refresh empties it.
	 */
	public String getBindStatus() {
		if(StringUtils.isEmpty(bindStatus)){
			bindStatus = GlobalLoginDao.getInstance().getIsBindThird(getContext());
		}
		return bindStatus;
	}

	public String getBindTwitter() {
		if(StringUtils.isEmpty(bindTwitter)){
			bindTwitter = GlobalLoginDao.getInstance().getIsBindTw(getContext());
		}
		return bindTwitter;
	}

	public void setIsBindPhone(String isBindPhoneSwitch) {
	}

	public void setVkAccount(String vkAccount) {
		this.vkAccount = vkAccount;
	}

	public void setVkName(String vkName) {
		this.vkName = vkName;
	}

	public String getBindHuawei() {
		if(StringUtils.isEmpty(bindHuawei)){
			bindHuawei = GlobalLoginDao.getInstance().getIsBindHuawei(getContext());
		}
		return bindHuawei;
	}

	public String getBindLine() {
		if(StringUtils.isEmpty(bindLine)){
			bindLine = GlobalLoginDao.getInstance().getIsBindLine(getContext());
		}
		return bindLine;
	}

	public String getBindNaver() {
		if(StringUtils.isEmpty(bindNaver)){
			bindNaver = GlobalLoginDao.getInstance().getIsBindNaver(getContext());
		}
		return bindNaver;
	}

	public String getBindVk() {
		if(StringUtils.isEmpty(bindVk)){
			bindVk = GlobalLoginDao.getInstance().getIsBindVk(getContext());
		}
		return bindVk;
	}

	/**
	 * Takes the settings from SDKInformation, fills each missing or empty field in place and
	 * returns the same object. The lists fall back to string-array resources, the age level to an
	 * integer resource, and the other fields to data bundle entries with defaults. Example: with
	 * no ShowPreLoginView set and no "RiverSDK.ShowPreLoginView" entry, the field becomes "0", and
	 * the welcome dialog field defaults to "1" the same way. A non-null context is needed whenever
	 * a list or the age level has to be filled.
	 */
	public RiverSDKSettings loadSettings(Context context){
		RiverSDKSettings settings = SDKInformation.getInstance().getRiverSdkSettings(context);
		if (settings.getThirdLoginList() == null || settings.getThirdLoginList().isEmpty()) {
			// Arrays.asList gives a fixed-size list backed by the resource array, so a later add
			// or remove on it fails.
			settings.setThirdLoginList(Arrays.asList(context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"))));
		}
		if (settings.getThirdShareList() == null || settings.getThirdShareList().isEmpty()) {
			settings.setThirdShareList(Arrays.asList(context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_share_type_array"))));
		}
		if(StringUtils.isEmpty(settings.getShowPreLoginView())){
			settings.setShowPreLoginView(SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.ShowPreLoginView", "0"));
		}

		if(StringUtils.isEmpty(settings.getShowWelcomeDialog())){
			settings.setShowWelcomeDialog(SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.WelcomeDialogAlpha", "1"));
		}

		if(StringUtils.isEmpty(settings.getKoreaAgeLevel())){
			// The integer resource is stored as its decimal string, for example 15 becomes "15".
			settings.setKoreaAgeLevel(String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "g1_age_level"))));
		}

		if(StringUtils.isEmpty(settings.getUserCenterTag())){
			// The empty default means an absent CustomTag leaves the field empty, so this lookup
			// repeats on every loadSettings call.
			settings.setUserCenterTag(SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.CustomTag", ""));
		}

		if(StringUtils.isEmpty(settings.getCollectPPAction())){
			settings.setCollectPPAction(SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.CollectPPAction", "0"));
		}

		return settings;

	}

	public void setBindFacebook(String bindFacebookSwitch) {
		this.bindFacebook = bindFacebookSwitch;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFbAccount(String facebookAccount) {
		this.fbAccount = facebookAccount;
	}

	public void setGpAccount(String gpAccount) {
		this.gpAccount = gpAccount;
	}

	public void setLineAccount(String lineAccount) {
		this.lineAccount = lineAccount;
	}

	public void setNaverAccount(String nAverAccount) {
		this.naverAccount = nAverAccount;
	}

	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}

	public void setTwAccount(String twAccount) {
		this.twAccount = twAccount;
	}

	public void setTwName(String twName) {
		this.twName = twName;
	}

	/**
	 * Falls back to the current activity's application context and keeps it. It returns null while
	 * neither is available, and the lazy getters pass that null straight to GlobalLoginDao.
	 */
	public Context getContext(){
		if(context == null&& RiverSDKApplicationProxy.getCurrentActivity() != null){
			context = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
		}
		return context;
	}

	public void setBindGooglePlay(String bindGooglePlaySwitch) {
		this.bindGooglePlay = bindGooglePlaySwitch;
	}

	public String getDisplayName() {
		if(StringUtils.isEmpty(displayName)){
			displayName = GlobalLoginDao.getInstance().getDisplayName(getContext());
		}
		return displayName;
	}

	public void setEmailName(String emailName) {
		this.emailName = emailName;
	}

	/**
	 * Uses the context field directly rather than getContext(), so it depends on init,
	 * initIfNeeded or an earlier getContext call having set it. An empty or missing resource gives
	 * "0", and otherwise the resource is read a second time to return its value.
	 */
	public String getSkinVersion() {
		if(StringUtils.isEmpty(skinVersion)){
			skinVersion = StringUtils.isEmpty(ResourceUtils.getString(context,"g1_sdk_config_skin_version")) ? "0" : ResourceUtils.getString(context,"g1_sdk_config_skin_version");
		}
		return skinVersion;
	}

	/**
	 * The skin brand the web pages use, from the g1_sdk_config_skin_brand string; "" when the
	 * resource is missing or empty. Read the way getSkinVersion reads its resource.
	 */
	public String getSkinBrand() {
		return ResourceUtils.getString(getContext(), "g1_sdk_config_skin_brand");
	}

	/**
	 * The SDK settings with their fallbacks filled in, as loadSettings returns them.
	 */
	public RiverSDKSettings getUserConfig(Context context) {
		return loadSettings(context);
	}

	/**
	 * Drops the cached bind values and names, so the getters read them from storage again, and
	 * reloads the settings.
	 */
	public void refresh(Context context) {
		clear();
		// clear() keeps bindStatus, so it is emptied here so that getBindStatus reads it from
		// storage again. init then reloads the settings even if the instance was already
		// initialized.
		bindStatus = "";
		init(context);
	}

	/**
	 * The account of a bound platform, or "" while that platform is not bound ("1").
	 */
	private static String boundValue(String bindFlag, String value) {
		// Example: flag "1" with value "12345" gives "12345", while flag "0", an empty flag or a
		// null value gives "". Only the exact string "1" counts as bound.
		return "1".equals(bindFlag) && value != null ? value : "";
	}

	/**
	 * Each call runs the lazy getters for both the flag and the value, so either one may trigger a
	 * GlobalLoginDao read.
	 */
	public String getGoogleBindId() {
		return boundValue(getBindGooglePlay(), getGpAccount());
	}

	public String getGoogleBindName() {
		return boundValue(getBindGooglePlay(), getGpName());
	}

	public String getFacebookBindId() {
		return boundValue(getBindFacebook(), getFbAccount());
	}

	public String getFacebookBindName() {
		return boundValue(getBindFacebook(), getFbName());
	}

	public String getTwitterBindId() {
		return boundValue(getBindTwitter(), getTwAccount());
	}

	public String getTwitterBindName() {
		return boundValue(getBindTwitter(), getTwName());
	}

	public String getLineBindId() {
		return boundValue(getBindLine(), getLineAccount());
	}

	public String getLineBindName() {
		return boundValue(getBindLine(), getLineName());
	}

	public String getNaverBindId() {
		return boundValue(getBindNaver(), getNaverAccount());
	}

	public String getNaverBindName() {
		return boundValue(getBindNaver(), getNaverName());
	}

	public String getHuaweiBindId() {
		return boundValue(getBindHuawei(), getHuaweiAccount());
	}

	public String getHuaweiBindName() {
		return boundValue(getBindHuawei(), getHuaweiName());
	}

	public String getVkBindId() {
		return boundValue(getBindVk(), getVkAccount());
	}

	public String getVkBindName() {
		return boundValue(getBindVk(), getVkName());
	}

	/**
	 * An e-mail binding has no separate account: the bound address (its name) is its id.
	 */
	public String getEmailBindId() {
		return boundValue(getBindEmail(), getEmailName());
	}

	public String getEmailBindName() {
		return boundValue(getBindEmail(), getEmailName());
	}

}
