/*
 * Builds the addresses of every server endpoint the app calls, from a base put together once out
 * of JVM system properties. ROOT already carries the mobile.php index-controller path ending in
 * "a=", so most getters only append an action name. RES_ROOT is just scheme, host and port, and
 * getters built on it spell out a whole script path and controller. Callers read a getter such as
 * NetConfig.loginUrl and attach their own request parameters. The two H5 functions differ in also
 * fetching a checkInfo value from PublicTools and putting the caller's ids into the query.
 */
package com.vallerix.proj

import com.vallerix.proj.tools.PublicTools

/**
 * As a Kotlin object this has one instance whose properties are set up on first access, in
 * declaration order, which is why HTTP, HOST, PORT and NAMESPACE must stay above ROOT and RES_ROOT
 * that concatenate them.
 */
object NetConfig {
    /**
     * Each base part is read from a system property only once, at initialization, so a netconfig.*
     * property set after NetConfig is first touched changes no address.
     */
    val HTTP = System.getProperty("netconfig.http", "https://")
    val HOST = System.getProperty("netconfig.host", "service.example")
    private val PORT = System.getProperty("netconfig.port", "")
    private val NAMESPACE = "/mobile.php?c=index&a="
    /**
     * ROOT only reaches actions of the index controller in mobile.php; getters needing index.php
     * or another controller build on RES_ROOT instead.
     */
    val ROOT = HTTP + HOST + PORT + NAMESPACE
    /**
     * Holds no trailing slash, so every path appended to it starts with "/".
     */
    val RES_ROOT = HTTP + HOST + PORT

    /**
     * Getters concatenate on each read, but since ROOT is fixed at initialization each one returns
     * the same string every time.
     */
    val loginUrl: String
        get() = ROOT + "login"

    /**
     * Targets the index.php script rather than mobile.php; the code is appended as given, so any
     * URL encoding is up to the caller.
     */
    fun getWeChatLoginUrl(code: String): String {
        return RES_ROOT + "/index.php/Mobile/Member/wxlogin?code=" + code
    }

    val regitsterUrl: String
        get() = ROOT + "register"


    val changePassWordUrl: String
        get() = ROOT + "password"


    val reSetPassWordUrl: String
        get() = ROOT + "find_password"


    val phoneCodeUrl: String
        get() = ROOT + "sms"

    val changeUserInfoUrl: String
        get() = ROOT + "edit_self"


    val changeHeaderPhotoUrl: String
        get() = ROOT + "headpic"

    // 我的简历
    val myResumeUrl: String
        get() = ROOT + "my_resume"

    // 我的职位描述
    val myIdTypeUrl: String
        get() = ROOT + "my_idtype"

    /**
     * This getter and the partner and supply picture-deletion getters below all resolve to the
     * same address, ROOT + "del_picture".
     */
    val workStylePicAddUrl: String
        get() = ROOT + "add_picture"
    val workStylePicDelUrl: String
        get() = ROOT + "del_picture"

    // 字典
    val dictUrl: String
        get() = ROOT + "zidian_new"

    val jobTypeUrl: String
        get() = ROOT + "job_type"
    // 添加合作需求
    val myRecruitAddUrl: String
        get() = ROOT + "my_recruit"

    // 获取合作需求（发布的）
    val myRecruitListUrl: String
        get() = ROOT + "recruit_list"

    // 添加通卡供求
    val myPartnerAddUrl: String
        get() = ROOT + "my_partner"

    // 供求类型

    val partnerTypeUrl: String
        get() = ROOT + "partner_cat"

    // 供求图片
    val partnerPicAddUrl: String
        get() = ROOT + "pic_partner"
    /**
     * Same address as workStylePicDelUrl.
     */
    val partnerPicDelUrl: String
        get() = ROOT + "del_picture"
    // 发布供应，求购
    val mySupplyAddUrl: String
        get() = ROOT + "my_supply"
    // 供应求购类型
    val supplyTypeUrl: String
        get() = ROOT + "supply_cat"
    /**
     * Same address as the other two picture-deletion getters.
     */
    val supplyPictureDelUrl: String
        get() = ROOT + "del_picture"
    // 供应、需求列表（求购）

    val supplyListUrl: String
        get() = ROOT + "supply_list"

    // 地区
    val areaUrl: String
        get() = ROOT + "area_alltwo"

    // vip充值套餐
    val vipCagegoryUrl: String
        get() = ROOT + "vip_category"

    // vip充值
    val vipRechargeUrl: String
        get() = ROOT + "vip_recharge"
    // vip期内超级简历/供需
    val vipSelectResumeUrl: String
        get() = ROOT + "vip_resume"

    /**
     * Paired with vipSelectResumeUrl; both are index-controller actions appended to ROOT.
     */
    val vipSelectSupplyUrl: String
        get() = ROOT + "vip_supply"

    // 收藏
    val favoriteAddUrl: String
        get() = ROOT + "add_favorite"
    val favoriteListUrl: String
        get() = ROOT + "favorite_list"

    // 评论
    val commentListUrl: String
        get() = ROOT + "comment_list"
    val commentAddUrl: String
        get() = ROOT + "add_comment"

    //消息通知
    val messageListUrl: String
        get() = ROOT + "announce_list"
    val messageDetailUrl: String
        get() = ROOT + "announce_cont"

    // 用户地址
    val addressUrl: String
        get() = ROOT + "my_address"

    // 设置默认地址
    val addressDefaultUrl: String
        get() = ROOT + "default_address"

    // 发布求职
    val addRecruitJobUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=recruit_job"

    // 招聘列表
    val recruitListUrl: String
        get() = ROOT + "recruit_job_list"
    // 招聘职位类型
    val recruitTypeUrl: String
        get() = ROOT + "recruit_cat"

    // 招聘－设计列表
    val designListUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=design_list"

    // 招聘设计需求
    val designNeedListUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=design_need"
    //--------------------------- 求职

    // 招聘－非设计列表
    val hrJobListUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=hr_job_list"

    // 招聘求职-获取职位类型
    val hrJobTypeUrl: String
        get() = ROOT + "hr_job_cat"

    // app首页搜索
    val supplySearchUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=search_supply"

    // 可发布分类
    val categoryUrl: String
        get() = RES_ROOT + "/mobile.php?c=allcategory&a=all_category"

    // 总数
    val sumCountUrl: String
        get() = ROOT + "sum_count"

    // 各列表删除
    val userInfoListDelUrl: String
        get() = ROOT + "del_list"

    /**
     * 商城全部商品列表
     */
    val allGoodsUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=goods_list"

    /**
     * 商城全部分类
     */
    val allCategoryUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=get_all_goods"
    /**
     * 商城全部分类
     */
    val goodsByCategoryUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=get_goods_by_category_page"
    /**
     * 商城商品热卖top10
     */
    val goodsTopNumberUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=recom_goods_list"
    /**
     * 商城区域内商品列表
     */
    val goodsByAreaUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=get_all_products_by_area"
    /**
     * 商城所有商品列表
     */
    val goodsByAreaCateUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=get_all_products_by_area_cate"

    /**
     * 商城关键词搜索商品
     */
    val goodsSearUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=product_search"
    /**
     * 商城区域内所有商品列表按上架时间排序
     */
    val goodsByAreaCateOrderByTimeUrl: String
        get() = RES_ROOT + "/index.php?c=MallGoods&a=get_all_products_by_area_cate_issale"

    /**
     * 根据订单号获取订单信息
     */
    val orderByOrderNumUrl: String
        get() = RES_ROOT + "/index.php?c=order&a=get_order_detail_by_order_no"

    /**
     * 根据卖家id获取状态订单
     */
    val orderByShopperUrl: String
        get() = RES_ROOT + "/index.php?c=order&a=get_all_order_by_store_by_status"

    /**
     * 更新订单信息
     */
    val updateOrderUrl: String
        get() = RES_ROOT + "/index.php?c=order&a=update_order"
    /**
     * 更新订单状态
     */
    val updateOrderStatusUrl: String
        get() = RES_ROOT + "/index.php?c=order&a=update_order_status"
    /**
     * 卖家自定义订单状态
     */
    val orderStatusCustomUrl: String
        get() = RES_ROOT + "/index.php?c=order&a=order_status"
    /**
     * 分类获取我的订单
     */
    val orderAllByStatusUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=my_order"

    /**
     * 商品详情
     */
    val goodsDetailUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=goods_detail"

    /**
     * 首页广告接口
     */
    val homeAdvertUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=ad_index"

    /**
     * 支付
     */
    val aliPayUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=pay_acount"

    /**
     * 我的账单
     */
    val myOrderBillUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=my_bill"

    /**
     * 订单提交
     */
    val submitOrderUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=goods_makeorder"

    /**
     * 已入驻商户下单
     */
    val goodsOrderSubUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=makeorder2"

    /**
     * 未入驻商户下单
     */
    val unpayGoodsOrderSubUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=makeOrder2"
    /**
     * 充值提交订单
     */
    val submitRechargeOrderUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=vip_makeorder"
    /**
     * 招聘列表
     */
    val hrRecruitUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=hr_recruit_list"
    /**
     * 通卡店铺详情
     */
    val storeDetailUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=store_detail"
    /**
     * 通卡通卡搜索关键字
     */
    val demandSearchKeyUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=search_sup"

    /**
     * 通卡店铺搜索
     */
    val storeSearchUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=search_store"
    /**
     * 通卡商品搜索
     */
    val goodsSearchUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=search_goods"
    /**
     * 充值记录
     */
    val rechargeLogUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=my_recharge_log"
    /**
     * "add_back" and "order_sure" belong to the pay controller, which ROOT cannot reach, so these
     * two write the mobile.php path out on RES_ROOT.
     */
    val backMoneyUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=add_back"
    val confirmOrderUrl: String
        get() = RES_ROOT + "/mobile.php?c=pay&a=order_sure"
    /**
     * 根据用户id获取欠款货、退货记录
     */
    val billRecordUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=my_recharge_log"
    /**
     * 根据用户id获取账单查询
     */
    val queryRecordUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=my_vip_log"
    /**
     * app提交反馈意见
     */
    val feedBackUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=add_fankui"
    /**
     * 项目流转
     */
    val logisticsUrl: String
        get() = RES_ROOT + "/mobile.php?c=wuliu&a=find"

    /**
     * Like the withdrawal getters below, this writes out the index-controller path in full on
     * RES_ROOT, which yields the same string as ROOT plus the action name, here "add_error".
     */
    val uploadSystemErrUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=add_error"


    /**
     * 添加提现记录
     */
    val withdrawalAddUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=add_cash"

    /**
     * 获取默认提现方式
     */
    val withdrawalDefaultUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=cash_acount"

    /**
     * 提现记录列表
     */
    val withdrawalListUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=cash_list"

    /**
     * 回传一键登录的通道id
     */
    val uploadChannelidUrl: String
        get() = RES_ROOT + "/mobile.php?c=index&a=save_channelid"


    /**
     * 投标广场列表
     */
    val bidListUrl: String
        get() = RES_ROOT + "/mobile.php?c=searchlist&a=zb_list"

    /**
     * Builds the query by plain concatenation: the checkInfo value from
     * PublicTools.getChecKInfo("resume_detail_h5"), then id, then resumuId under recruit_id; with
     * id "7" and resumuId 3 the tail reads "&id=7&recruit_id=3". No value is encoded.
     */
    fun getResumeDetailH5Url(id: String, resumuId: Int): String {
        return RES_ROOT + "/mobile.php?c=index&a=recruit_work_h5&&checkInfo=" + PublicTools.getChecKInfo("resume_detail_h5") + "&id=" + id + "&recruit_id=" + resumuId
    }

    /**
     * Same shape and same checkInfo key as getResumeDetailH5Url, but targets the resume_detail_h5
     * action and sends recruitId under resume_id, e.g. id "7" and recruitId 3 end in
     * "&id=7&resume_id=3".
     */
    fun getJobDetailH5Url(id: String, recruitId: Int): String {
        return RES_ROOT + "/mobile.php?c=index&a=resume_detail_h5&checkInfo=" + PublicTools.getChecKInfo("resume_detail_h5") + "&id=" + id + "&resume_id=" + recruitId
    }

}
