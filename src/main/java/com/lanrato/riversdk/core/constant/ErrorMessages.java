/*
 * Maps the codes in ErrorCodes to Chinese-language troubleshooting texts. The static initializer
 * fills errorMessageMap once, when the class is first loaded, with thirteen entries; a lookup
 * through SparseArray.get returns null for any code without an entry.
 */
package com.lanrato.riversdk.core.constant;

import android.util.SparseArray;

public class ErrorMessages {

    /**
     * Public and not final, so any caller can reassign the reference or add codes at run time, and
     * every reader shares that one instance.
     */
    public static SparseArray<String> errorMessageMap;

    public static final String googleFrameworkMessage = "请检查手机是否装有谷歌框架";
    public static final String packageNameMessage = "1、请确认使用我方提供的包名\n" +
            "2、请联系运营检查app包名是否与后台匹配";
    public static final String signatureErrorMessage = "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事";
    public static final String googleKeyErrorMessage = "google支付key错误，请联系sdk技术解决";
    public static final String googlePermissionMessage = "请前往设置在Google Play商店的权限设置中允许后台弹出界面";
    public static final String googleAccountLoginMessage = "请使用装有谷歌框架的手机并且在设置中检查谷歌账号是否登录";
    public static final String googlePlayStoreCheckMessage = "1、检查网络是否翻墙\n" +
            "2、Google Play商店是否能正常打开\n" +
            "3、询问运营应用是否已发布";
    public static final String productNotConsumedMessage = "商品未被消耗，请联系sdk技术解决";
    public static final String contactOpsProductMessage = "请联系运营，确保商品项已在谷歌后台录入";
    public static final String checkNetworkMessage = "请检查网络状态";
    public static final String roleQueryInfoMessage = "联系运营确认\n" +
            "1、手游游戏后台查询是否录入游戏信息\n" +
            "2、手游游戏后台查询是否录入游戏服信息\n" +
            "3、查询录入的信息是否和请求的信息一致。可以通过抓包工具查看请求的信息，或者通过手游金流后台的充值异常数据查询模块，查询最近的异常信息，这个功能可以查看到报错的请求信息。";
    public static final String roleVerifyMessage = "1、联系运营从手游金流后台的客服系统模块下的验证玩家角色的功能，确定该帐号是否正确返回角色信息。\n" +
            "2、开发商需要自行检查角色验证接口";
    public static final String gameRechargeCheckMessage = "联系运营\n" +
            "1、手游游戏后台查询游戏信息是否设置关闭充值，并开启。\n" +
            "2、手游游戏后台查询游戏服务器信息是否设置关闭充值，并开启。";
    public static final String financeContactMessage = "请联系金流同事解决";

    static {
        // Capacity 16 leaves room for all thirteen entries; SparseArray keeps its int keys sorted,
        // so negative and positive codes sit together and lookups use binary search.
        errorMessageMap = new SparseArray<>(16);

        // Each put pairs one code with one text; putting an existing key replaces its text, so a
        // new code equal to an earlier one would drop the earlier message.
        errorMessageMap.put(ErrorCodes.googleFrameworkMissing, googleFrameworkMessage);

        errorMessageMap.put(ErrorCodes.packageNameMismatch, packageNameMessage);

        errorMessageMap.put(ErrorCodes.signatureInvalid, signatureErrorMessage);

        errorMessageMap.put(ErrorCodes.googleKeyInvalid, googleKeyErrorMessage);

        errorMessageMap.put(ErrorCodes.playPermissionDenied, googlePermissionMessage);

        errorMessageMap.put(ErrorCodes.googleLoginRequired, googleAccountLoginMessage);

        errorMessageMap.put(ErrorCodes.networkOrPlayStoreError, googlePlayStoreCheckMessage);

        errorMessageMap.put(ErrorCodes.productNotConsumed, productNotConsumedMessage);

        errorMessageMap.put(ErrorCodes.productNotListed, contactOpsProductMessage);

        errorMessageMap.put(ErrorCodes.gameLogVerifyError, roleQueryInfoMessage);

        errorMessageMap.put(ErrorCodes.roleVerifyError, roleVerifyMessage);

        errorMessageMap.put(ErrorCodes.rechargeSwitchError, gameRechargeCheckMessage);

        errorMessageMap.put(ErrorCodes.financeContactError, financeContactMessage);
    }
}
