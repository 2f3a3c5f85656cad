// Page settings: [title, allowGuest, allowHistoryback ("true", "must" or "false"), hasBottomBar, bcgStyle, optional {"editBtn": texts by "#", "pullToRefresh": "true"}]
// BraroZaWebView cuts the object out up to the first ";", so none may stand inside it.
gc.pageInfos = {
	"user-guide": ["Sign in", true, "false", false, ""],
	"game-bbslist": ["Forum", true, "true", true, "", {"pullToRefresh": "true"}],
	"game-bbscontent": ["Topic", true, "must", true, "", {"editBtn": ""}],
	"game-subpost": ["New topic", false, "must", false, ""],
	"game-subreply": ["Reply", false, "must", false, ""],
	"game-faq_list": ["Customer service", true, "true", true, ""],
	"game-faq_sub": ["Ask a question", true, "must", false, ""],
	"game-faq_reply": ["Follow-up question", true, "must", false, ""],
	"achievement-myinfo": ["Achievements", true, "true", false, ""],
	"rank-myrank": ["Rankings", true, "true", false, ""],
	"user-welfare": ["Rewards", true, "true", false, ""],
	"user-complete_moreinfo": ["Complete your account", false, "true", false, ""],
	"pay-myaccount": ["My account", false, "true", false, ""],
	"pay-purchase": ["Purchase", false, "must", false, ""],
	"pay-recharge": ["Top up", false, "true", false, ""],
	"pay-recharge_oversea": ["Top up", false, "true", false, ""],
	"pay-charge_card_yidong": ["China Mobile card", false, "false", false, ""],
	"pay-charge_card_liantong": ["China Unicom card", false, "false", false, ""],
	"pay-charge_card_dianxin": ["China Telecom card", false, "false", false, ""]
};
