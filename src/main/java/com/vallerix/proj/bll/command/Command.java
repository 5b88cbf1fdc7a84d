/*
 * Names each command key as a string constant and defines what a command object offers: callers
 * can ask whether it should be shown and whether it may be used, then invoke run. Constants
 * declared in an interface are implicitly public, static and final, so implementing classes can
 * use them by bare name and other code through Command. Each constant holds a distinct value, so a
 * key identifies exactly one command.
 */
package com.vallerix.proj.bll.command;

public interface Command {

    String LOGIN = "login"; // 登录
    String REGISTER = "register"; // 注册
    String WECHATLOGIN = "wechat_login"; // 微信登录
    String PHONECODE = "phone_code";// 验证码

    String CHANGEPASSWORD = "change_pass_word";//修改密码，老密码+新密码
    String RESETPASSWORD = "re_set_pass_word"; //重置密码，验证码+新密码

    String DICT = "dict"; // 字典
    String CATEGORY_ALL = "category_all"; // 精品、品牌
    String MY_ORDER_BILL = "my_order_bill"; // 所有订单商品
    String MY_ORDER_BILL_WF = "my_order_bill_wf"; // 所有未付款订单商品
    String MY_ORDER_BILL_YF = "my_order_bill_yf"; // 所有已付款订单商品
    String GOOD_TOP_NUM = "good_top_num"; //产品购买排行榜
    String LOGISTICS = "logistics"; //物流信息
    String GOODS_DETAIL = "goods_detail"; // 商品详情
    String GOODS_ALL = "goods_all"; // 所有商品
    String GOODS_SEARCH = "goods_search";//商品搜索
    String FEEDBACK = "feed_back"; // 意见反馈

    String GOODS_SUBMIT_ORDER = "goods_submit_order"; // 提交订单
    String GOODS_ORDER_PAY = "goods_order_pay"; // 订单支付
    String HOME_ADVERT_PIC = "home_advert_pic"; //广告页面
    String ANNOUNCE_LIST_ORDER = "announce_list_order"; //订单消息
    String ANNOUNCE_LIST_SYSTEM = "announce_list_system"; //系统消息

    String UPLOAD_CHANNELID = "upload_channelid"; //推送的信息
    String UPLOAD_CHANNELID_HOME = "upload_channelid_home";
    String UPLOAD_SYSTEM_ERR = "upload_system_err"; //错误日志打印

    String AREA = "area"; //获取省市区信息（基础信息类都可用）

    /**
     * Each of these five list keys has its own delete key further down, such as ORDER_ALL_DEL and
     * ORDER_UN_PAY_DEL, and ORDER_DETAIL_DEL covers deletion from the detail screen.
     */
    String ORDER_ALL = "order_all"; // 全部订单
    String ORDER_UN_PAY = "order_un_pay"; // 待付款
    /**
     * The value is written order_unreceive, without the underscore used in order_un_receive_del,
     * so the delete key cannot be built by appending _del to this one.
     */
    String ORDER_UNRECEIVE = "order_unreceive"; // 待收货
    String ORDER_UN_EVALUATION = "order_un_evaluation"; // 待评价
    String ORDER_REFUND = "order_refund"; // 退款售后

    String CONFIRM_ORDER = "confirm_order"; //商家/供应商后台，确认订单（获取验证码）
    String CONFIRM_ORDER_DETAIL = "confirm_order_detail"; //商家/供应商后台，确认订单（确认取货）
    String ORDER_ALL_DEL = "order_all_del"; //删除订单
    String ORDER_DETAIL_DEL = "order_detail_del"; //订单详情删除订单
    String ORDER_UN_PAY_DEL = "order_un_pay_del"; //删除待付款订单
    String ORDER_UN_RECEIVE_DEL = "order_un_receive_del"; //删除待收货订单
    String ORDER_UN_EVALUATION_DEL = "order_un_evaluation_del"; //删除待评价订单
    String ORDER_REFUND_DEL = "order_refund_del"; //删除退款订单

    String BACK_MONEY = "back_money"; //退款（申请退货/退款）
    String COMMENT_ADD = "comment_add"; //评价（新增）
    String COMMENT_LIST = "comment_list"; //评价（列表）

    String USER_INFO = "user_info"; //个人资料
    String USER_INFO_VIP = "user_info_vip"; //个人会员信息

    String CHANGE_USER_PHOTO = "change_user_photo"; //修改头像
    String CHANGE_USER_INFO = "change_user_info"; //修改资料

    String ADDRESS_DEFAULT = "address_default"; //默认收货地址
    String ADDRESS_MANAGER = "address_manager"; //收货地址管理（列表/ 默认）
    String ADDRESS_MANAGER_PAY = "address_manager_pay"; //购买线路收货地址管理（列表/ 默认）
    String ADDRESS_MANAGER_ADD = "address_manager_add"; //新增收货地址
    String ADDRESS_MANAGER_DEL = "address_manager_del"; //删除收货地址

    String ALIPAY_MESSAGE = "alipay_message"; //支付宝支付信息

    String WITHDRAWAL_DEFAULT =  "withdrawal_default"; //提现默认信息
    String WITHDRAWAL_ADD =  "withdrawal_add"; //提现申请
    String WITHDRAWAL_LIST =  "withdrawal_list"; //提现列表

    String SUM_COUNT = "sum_count";//供应商汇总（合计）
    String SUM_COUNT_DETAIL = "sum_count_detail";//供应商汇总（合计）-详情

    /**
     * The digit suffix runs 0 to 3, so a tab index can be turned into a key as "bid_list" plus the
     * index; for example, index 2 gives bid_list2, the completed list.
     */
    String BID_LIST0 = "bid_list0";//全部标书
    String BID_LIST1 = "bid_list1";//进行中标书
    String BID_LIST2 = "bid_list2";//已完成标书
    String BID_LIST3 = "bid_list3";//已错过标书

    String SUPPLY_TYPE = "supply_type";//商品分类

    /**
     * Favorite keys come as add and list pairs, with a separate add key for shops; removing a
     * favorite uses the MODEL_DEL_COLLECTION keys rather than a favorite_ key.
     */
    String FAVORITE_ADD = "favorite_add";//收藏（新增）
    String FAVORITE_SHOP_ADD = "favorite_shop_add";
    String FAVORITE_LIST = "favorite_list";//收藏（列表）
    String FAVORITE_LIST_GOODS = "favorite_list_goods";//收藏商品（列表）
    String FAVORITE_LIST_COMMAND = "favorite_list_command";//收藏定制（列表）

    String HOME_SEARCH = "home_search";//首页搜索
    String PARTNER_PIC_ADD = "partner_pic_add";//首页-合作案例上传图片
    String PARTNER_PIC_DEL = "partner_pic_del";//首页-合作案例删除图片

    String ANNOUNCE_LIST = "announce_list";//通告列表
    String ANNOUNCE_DETAIL = "announce_detail";//通告详情

    String PARTNER_TYPE = "partner_type";//合作案例分类
    String PARTNER_APPLY = "partner_apply";//免费申请合作
    String PARTNER_APPLY_GET = "partner_apply_get";//免费申请合作

    String DESIGN_LIST = "design_list";//设计库列表
    String DESIGN_NEED_LIST = "design_need_list";
    String MY_DESIGN = "my_design";//我的作品分类

    String WORK_STYLE_PIC_ADD = "work_style_pic_add";//作品风格-添加
    String WORK_STYLE_PIC_DEL = "work_style_pic_del";//作品风格-删除

    /**
     * SUPPLY_LIST, SUPPLY_SEARCH_LIST and SUPPLY_LIST_DEMAND share prefixes but are separate keys,
     * so matching must compare the whole value.
     */
    String SUPPLY_LIST = "supply_list";//供应商产品列表
    String SUPPLY_MY = "supply_my";
    String SUPPLY_PIC_DEL = "supply_pic_del";//供应商产品删除图片

    String SHOP_DETAIL = "shop_detail";//供应商产品列表-店铺信息

    String VIP_TYPE = "vip_type";//vip充值类型
    String VIP_RECHARGE = "vip_recharge";//vip充值

    String MY_RECRUIT_LIST = "my_recruit_list";//我的招聘

    /**
     * The value is ht_job_type, not hr_job_type, so any lookup by string must use ht_job_type.
     */
    String HR_JOB_TYPE = "ht_job_type";//找工名媛专业

    String RECRUIT_JOB_TYPE = "recruit_job_type";//兼职人员申请找什么工作

    String HR_JOB_LIST = "hr_job_list";//本地兼职人员列表<国内>
    String JOB_TYPE = "job_type";//全部工作分类

    String HR_RECRUIT_LIST = "hr_recruit_list";//本地招聘停留列表<国内>

    String MY_RESUME = "my_resume";//我的简历
    String MY_RECRUIT = "my_recruit";//我的招聘

    String RECRUIT_JOB_ADD = "recruit_job_add";//上传招聘
    String RECRUIT_JOB_LIST = "recruit_job_list";//我的招聘列表

    String RECRUIT_DEL = "recruit_del";//刪除招聘记录（招聘记录详情<我的招聘>）
    String VIP_SELECT_RESUME = "vip_select_resume";//精选简历
    String VIP_SELECT_SUPPLY = "vip_select_supply";

    String MY_ID_TYPE = "my_id_type";//证件类型，身份证/护照

    String SUPPLY_SEARCH_LIST = "supply_search_list";//供应商列表
    String SUPPLY_SEARCH_LIST_ASK = "supply_search_list_ask";//供应商列表询价

    String DEMAND_SEARCH = "demand_search";//发布需求
    String SUPPLY_LIST_DEMAND = "supply_list_demand";//本地-需求
    String SUPPLY_LIST_ASK = "supply_list_ask";  //本地询价
    /**
     * The MODEL_DEL keys remove records by category: plain MODEL_DEL for all orders, then demands,
     * inquiries and three kinds of saved collection.
     */
    String MODEL_DEL = "model_del";//删除订单，全部订单
    String MODEL_DEL_DEMAND = "model_del_demand";//删除需求
    String MODEL_DEL_ASK = "model_del_ask";//删除询价
    String MODEL_DEL_COLLECTION_DEMAND = "model_del_collection_demand";//删除收藏-需求
    String MODEL_DEL_COLLECTION_GOOD = "model_del_collection_good";
    String MODEL_DEL_COLLECTION_SHOP = "model_del_collection_shop";//删除收藏-供应商



    /**
     * 检查当前命令是否可见。
     *
     * @return true可见；false不可见
     */
    boolean isVisiable();

    /**
     * 检查当前操作是否可用。
     *
     * @return true可用；false不可用
     */
    boolean isEnable();

    /**
     * Performs the command's action. It takes no arguments and returns nothing, so any input must
     * come from the implementing object and any result must be delivered through it.
     */
    void run();

}
