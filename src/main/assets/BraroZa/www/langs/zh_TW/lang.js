// Page settings: [title, allowGuest, allowHistoryback ("true", "must" or "false"), hasBottomBar, bcgStyle, optional {"editBtn": texts by "#", "pullToRefresh": "true"}]
// BraroZaWebView cuts the object out up to the first ";", so none may stand inside it.
gc.pageInfos = {
	"user-guide": ["登入", true, "false", false, ""],
	"game-bbslist": ["論壇", true, "true", true, "", {"pullToRefresh": "true"}],
	"game-bbscontent": ["帖子", true, "must", true, "", {"editBtn": ""}],
	"game-subpost": ["發表新帖", false, "must", false, ""],
	"game-subreply": ["回覆", false, "must", false, ""],
	"game-faq_list": ["客服中心", true, "true", true, ""],
	"game-faq_sub": ["我要提問", true, "must", false, ""],
	"game-faq_reply": ["繼續提問", true, "must", false, ""],
	"achievement-myinfo": ["我的成就", true, "true", false, ""],
	"rank-myrank": ["排行榜", true, "true", false, ""],
	"user-welfare": ["福利", true, "true", false, ""],
	"user-complete_moreinfo": ["完善帳號資料", false, "true", false, ""],
	"pay-myaccount": ["我的帳號", false, "true", false, ""],
	"pay-purchase": ["購買", false, "must", false, ""],
	"pay-recharge": ["儲值", false, "true", false, ""],
	"pay-recharge_oversea": ["儲值", false, "true", false, ""],
	"pay-charge_card_yidong": ["中國移動儲值卡", false, "false", false, ""],
	"pay-charge_card_liantong": ["中國聯通儲值卡", false, "false", false, ""],
	"pay-charge_card_dianxin": ["中國電信儲值卡", false, "false", false, ""]
};
