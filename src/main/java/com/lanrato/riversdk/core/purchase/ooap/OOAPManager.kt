/*
 * Serves as a ResupplyPlugin task factory. It wraps a historical purchase in OOAPDeliverTask when
 * a filter in its chain recognizes the store purchase data, and it fills in server, role and user
 * fields the cached orders lack. The latest role data, user id and login account are captured on
 * the ENTER_SERVER event. Only the role is cleared, on init, login, logout and destroy. create
 * uses these values to complete a new order at once, and the event handler passes them through
 * ResupplyPlugin to every order still cached. An entry stays cached until its task reports
 * success.
 */
package com.lanrato.riversdk.core.purchase.ooap

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.RiverSDKApplicationProxy
import com.lanrato.riversdk.core.eventbus.ISubscriber
import com.lanrato.riversdk.core.eventbus.RiverEventBus
import com.lanrato.riversdk.core.model.RoleData
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.ooap.deliver.OOAPDeliverTask
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl
import com.lanrato.riversdk.resupply.ResupplyCallback
import com.lanrato.riversdk.resupply2.ResupplyPlugin
import com.lanrato.riversdk.u.ResupplyInfo
import com.lanrato.riversdk.v.DeliverTask
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 为匹配过滤器的历史支付创建补单任务，并补全订单缺失的用户和角色信息
 */
object OOAPManager : ResupplyPlugin.TaskFactory {

    /**
     * Set only by the ENTER_SERVER subscriber and reset to null by the lifecycle callbacks. While
     * it is null, completedOrderUserAndRoleInfo fills nothing.
     */
    private var roleData: RoleData? = null
    /**
     * Unlike roleData, this and uid are not cleared on logout, but filling still requires
     * roleData, which is.
     */
    private var loginAccount: String? = null
    private var uid: String? = null
    private val filerChain = OOAPHistoryFilterChainImpl()
    /**
     * Holds each ResupplyInfo for which create built a task. Entries leave only on success, so
     * failed or cancelled orders are updated again on the next ENTER_SERVER. CopyOnWriteArrayList
     * lets the loop in completedUserAndRoleInfoIfNeed iterate a snapshot while success callbacks
     * remove entries.
     */
    private val ooapResupplyInfoList: MutableList<ResupplyInfo> = CopyOnWriteArrayList()

    init {
        RiverSDKApplicationProxy.registerSDKLifecycleCallbacks(object :
            RiverSDKApplicationProxy.SDKLifecycleCallback {
            override fun onInit() {
                roleData = null
            }

            override fun onLogin() {
                roleData = null
            }

            override fun onEnterServer() {
            }

            override fun onLogout() {
                roleData = null
            }

            override fun onDestroy() {
                roleData = null
            }
        })

        RiverEventBus.subscribe(object : ISubscriber<RoleData>(event = "ENTER_SERVER") {
            override fun onReceive(t: RoleData) {
                roleData = t
                loginAccount = UserInfoStore.getInstance().loginAccount
                uid = UserInfoStore.getInstance().userId
                // 补充历史支付数据缺失的用户和角色信息
                completedUserAndRoleInfoIfNeed(roleData, uid, loginAccount)
            }
        })
    }

    /**
     * 补充历史支付信息缺失的角色和用户信息
     */
    private fun completedOrderUserAndRoleInfo(
        orderInfo: OrderInfo,
        roleData: RoleData?,
        uid: String?,
        loginAccount: String?
    ) {
        LogHelper.d(
            "OOAPManager",
            "completedOrderUserAndRoleInfo orderInfo=$orderInfo " +
                    "roleData=$roleData uid=$uid loginAccount=$loginAccount"
        )
        // All three values must be present, or the order is left as is. Fields are replaced only
        // when serverId or roleId is empty, and then all six are overwritten together. For
        // example, an empty serverId with a non-empty roleId still replaces that roleId.
        if (roleData != null
            && !StringUtils.isEmpty(uid)
            && !StringUtils.isEmpty(loginAccount)
        ) {
            if (StringUtils.isEmpty(orderInfo.serverId)
                || StringUtils.isEmpty(orderInfo.roleId)
            ) {
                orderInfo.let { orderInfo ->
                    orderInfo.serverId = roleData.serverId
                    orderInfo.roleId = roleData.roleId
                    orderInfo.roleName = roleData.roleName
                    orderInfo.roleLevel = roleData.roleLevel
                    orderInfo.userId = uid
                    orderInfo.loginAccount = loginAccount
                }
            }
        }
    }

    /**
     * 遍历缓存的支付补单信息，补全用户和角色信息
     */
    private fun completedUserAndRoleInfoIfNeed(
        roleData: RoleData?,
        uid: String?,
        loginAccount: String?
    ) {
        LogHelper.d(
            "OOAPManager",
            "completedUserAndRoleInfoIfNeed roleData=$roleData uid=$uid loginAccount=$loginAccount"
        )
        if (ooapResupplyInfoList.isEmpty()) {
            return
        }
        for (resupplyInfo in ooapResupplyInfoList) {
            // Passes the values even when they are null or empty. How incomplete values are
            // handled is decided by updateRoleInfo.
            ResupplyPlugin.getInstance().updateRoleInfo(
                resupplyInfo.orderInfo,
                roleData,
                uid,
                loginAccount
            )
        }
    }

    /**
     * Walks the filters in chain order and uses the first one whose helper accepts the store
     * purchase data. That filter receives the task's success, failure and cancel outcomes. If no
     * filter matches, it returns null and caches nothing.
     */
    override fun create(name: String, resupplyInfo: ResupplyInfo): DeliverTask? {
        val context = RiverSDKApplicationProxy.getContext()

        for (filter in filerChain.filters) {
            if (filter.helper.instanceOf(context, resupplyInfo.storePurchaseData)) {
                ooapResupplyInfoList.add(resupplyInfo)
                // Before any ENTER_SERVER, roleData is null, so this call changes nothing. The
                // order is then completed later by the event handler.
                completedOrderUserAndRoleInfo(resupplyInfo.orderInfo, roleData, uid, loginAccount)
                return OOAPDeliverTask(name, resupplyInfo, object : ResupplyCallback<JSONObject> {
                    override fun onResupplySuccess(
                        result: JSONObject,
                        resupplyInfo: ResupplyInfo
                    ) {
                        ooapResupplyInfoList.remove(resupplyInfo)
                        filter.onResupplySuccess(result, resupplyInfo)
                    }

                    override fun onResupplyFailure(
                        error: String,
                        resupplyInfo: ResupplyInfo
                    ) {
                        filter.onResupplyFailure(error, resupplyInfo)
                    }

                    override fun onResupplyCancel() {
                        filter.onResupplyCancel()
                    }

                })
            }
        }
        return null
    }

    /**
     * Returns the same chain instance that create iterates, so changes made to it are seen by
     * later create calls.
     */
    fun getFilterChain(): OOAPHistoryFilterChainImpl {
        return filerChain
    }

}
