// Page settings: [title, allowGuest, allowHistoryback ("true", "must" or "false"), hasBottomBar, bcgStyle, optional {"editBtn": texts by "#", "pullToRefresh": "true"}]
// BraroZaWebView cuts the object out up to the first ";", so none may stand inside it.
gc.pageInfos = {
	"user-guide": ["登录", true, "false", false, ""],
	"game-bbslist": ["论坛", true, "true", true, "", {"pullToRefresh": "true"}],
	"game-bbscontent": ["帖子", true, "must", true, "", {"editBtn": ""}],
	"game-subpost": ["发表新帖", false, "must", false, ""],
	"game-subreply": ["回复", false, "must", false, ""],
	"game-faq_list": ["客服中心", true, "true", true, ""],
	"game-faq_sub": ["我要提问", true, "must", false, ""],
	"game-faq_reply": ["继续提问", true, "must", false, ""],
	"achievement-myinfo": ["我的成就", true, "true", false, ""],
	"rank-myrank": ["排行榜", true, "true", false, ""],
	"user-welfare": ["福利", true, "true", false, ""],
	"user-complete_moreinfo": ["完善帐号资料", false, "true", false, ""],
	"pay-myaccount": ["我的帐号", false, "true", false, ""],
	"pay-purchase": ["购买", false, "must", false, ""],
	"pay-recharge": ["充值", false, "true", false, ""],
	"pay-recharge_oversea": ["充值", false, "true", false, ""],
	"pay-charge_card_yidong": ["移动充值卡", false, "false", false, ""],
	"pay-charge_card_liantong": ["联通充值卡", false, "false", false, ""],
	"pay-charge_card_dianxin": ["电信充值卡", false, "false", false, ""]
};
